/*
 * Checks that the provider's month, card, category and keyword URIs sum the spending that falls in
 * a period passed as two selection arguments. setUp inserts five rows through the repository:
 * three withdrawals inside the period, one stamped exactly at the upper bound, and one deposit.
 * sums queries a URI and gathers the cursor into a sorted map, so each result compares as one
 * string with its keys in order.
 */
package com.galveno.visual_third.provider;

import android.database.Cursor;
import android.net.Uri;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.model.parser.SyncTransaction;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** The provider's sums of stored spending for a period. */
@RunWith(RobolectricTestRunner.class)
public class VisualProviderTest {
    /**
     * Bounds use the same yyyyMMddHHmmss form as spentDate.
     */
    private static final String MAY = "20240501000000";
    private static final String JUNE = "20240601000000";

    @Before
    public void setUp() {
        TestHost.reset();
        VisualRepository repository = RepositoryHolder.getInstance(TestHost.context()).getVisualRepository();
        repository.insertTransaction(tran("t1", "신한카드", 1, 221010, "김밥천국", 8000, "20240503120000", 1));
        repository.insertTransaction(tran("t2", "신한카드", 1, 241110, "스타벅스", 4500, "20240510083000", 1));
        repository.insertTransaction(tran("t3", "현금", 3, 221010, "김밥천국", 7000, "20240520190000", 1));
        repository.insertTransaction(tran("t4", "신한카드", 1, 221010, "김밥천국", 9000, "20240601000000", 1)); // June
        repository.insertTransaction(tran("t5", "국민은행", 2, 901010, "급여", 1000000, "20240525090000", 0)); // deposit
    }

    @Test
    public void sumsSpendingOfThePeriod() {
        // 8000 + 4500 + 7000 = 19500: the row at exactly the upper bound and the deposit are left
        // out, so the upper bound is exclusive.
        assertEquals("{=19500.0}", sums(VisualContract.MONTH_PATH_URI, MAY, JUNE));
        // The two card rows give 8000 + 4500 = 12500, and the cash row is its own group.
        assertEquals("{신한카드=12500.0, 현금=7000.0}", sums(VisualContract.CARD_PATH_URI, MAY, JUNE));
        // Code 221010 is summed under 식비 (8000 + 7000) and 241110 under 카페/간식, so the category URI
        // reports names, not codes.
        assertEquals("{식비=15000.0, 카페/간식=4500.0}", sums(VisualContract.CATEGORY_PATH_URI, MAY, JUNE));
        assertEquals("{김밥천국=15000.0, 스타벅스=4500.0}", sums(VisualContract.KEYWORD_PATH_URI, MAY, JUNE));
    }

    /** title (the second column, "" for month/week) → sum. */
    private static String sums(Uri uri, String from, String to) {
        Map<String, Double> sums = new TreeMap<>();
        // From and to go in selectionArgs, with no selection string and no projection.
        Cursor cursor = TestHost.context().getContentResolver().query(uri, null, null, new String[]{from, to}, null);
        while (cursor.moveToNext()) {
            // A cursor with a second column is keyed by that title; the one-column month cursor
            // gets an empty key.
            sums.put(cursor.getColumnCount() > 1 ? cursor.getString(1) : "", cursor.getDouble(0));
        }
        cursor.close();
        return sums.toString();
    }

    /**
     * Every row is in KRW from the same sender, with spentMoney and oriSpentMoney equal.
     */
    private static SyncTransaction tran(String id, String cardName, int cardType, int categoryCode, String keyword,
                                        double money, String spentDate, int dwType) {
        SyncTransaction tran = new SyncTransaction();
        tran.identifier = id;
        tran.cardName = cardName;
        tran.cardType = cardType;
        tran.categoryCode = categoryCode;
        tran.keyword = keyword;
        tran.spentMoney = money;
        tran.oriSpentMoney = money;
        tran.spentDate = spentDate;
        tran.dwType = dwType;
        tran.currency = "KRW";
        tran.sender = "15881688";
        return tran;
    }
}
