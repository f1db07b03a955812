/*
 * Checks the ledger repository taken from RepositoryHolder on a reset TestHost. Parsed
 * transactions are merged, read back by month with filters and by id, edited and then hidden. A
 * currency rate is also fetched from the test server and stored. Requests are built from JSON
 * strings with Utils.fromJson, and results are turned back into Gson arrays through Utils.toJson,
 * so the assertions read the field names a serialized answer carries.
 */
package com.galveno.visual_third.repository;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.model.js.TransactionByIdsRequest;
import com.galveno.visual_third.model.js.TransactionRequest;
import com.galveno.visual_third.model.js.UpdateTransactionRequest;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import galveno.parser.model.Transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The ledger's data jobs through VisualRepository as RepositoryHolder builds it. */
@RunWith(RobolectricTestRunner.class)
public class VisualRepositoryDataTest {
    private VisualRepository repo;

    @Before
    public void setUp() {
        // The reset runs before getInstance, so the repository is taken only after the test host
        // is back in its starting state.
        TestHost.reset();
        repo = RepositoryHolder.getInstance(TestHost.context()).getVisualRepository();
    }

    /**
     * Builds a parser Transaction whose spent and SMS dates are the same yyyyMMddHHmmss string,
     * with a fixed sender. The test uses dwType 1 for the two card spends and 0 for the income
     * row.
     */
    private static Transaction parsed(String id, int dwType, String date, String keyword, double money, String card, int cardType) {
        Transaction t = new Transaction();
        t.identifier = id;
        t.dwType = dwType;
        t.spentDate = date;
        t.smsDate = date;
        t.keyword = keyword;
        t.spentMoney = money;
        t.cardName = card;
        t.cardType = cardType;
        t.sender = "15881688";
        return t;
    }

    /**
     * Round-trips the result through Utils.toJson and Gson, so assertions see serialized names
     * such as tranId and lCode. A result that is not a JSON array throws.
     */
    private static JsonArray json(Object o) {
        return JsonParser.parseString(Utils.toJson(o)).getAsJsonArray();
    }

    /**
     * Asks for March 2024; filters must be empty or start with a comma, e.g. ",\"dwType\":1" gives
     * {"year":2024,"month":3,"callbackJS":"cb","dwType":1}.
     */
    private JsonArray month(String filters) {
        return json(repo.loadTransactions(Utils.fromJson("{\"year\":2024,\"month\":3,\"callbackJS\":\"cb\"" + filters + "}", TransactionRequest.class)));
    }

    /**
     * Joins the ids into a JSON array body, e.g. ids 4 and 7 give
     * {"tranIds":[4,7],"callbackJS":"cb"}.
     */
    private JsonArray byIds(int... ids) {
        StringBuilder list = new StringBuilder();
        // The separator is empty only while the builder is still empty, so no leading comma is
        // written.
        for (int id : ids) list.append(list.length() == 0 ? "" : ",").append(id);
        return json(repo.loadTransactions(Utils.fromJson("{\"tranIds\":[" + list + "],\"callbackJS\":\"cb\"}", TransactionByIdsRequest.class)));
    }

    @Test
    public void parsedTransactionsAreStoredReadEditedAndHidden() {
        // Rows a and b are dated March 2024 and row c February 2024, so the month queries below
        // can tell them apart.
        repo.mergeTransactions(Mapper.toParserTransactions(new ArrayList<>(Arrays.asList(
                parsed("a", 1, "20240305120000", "스타벅스 강남", 5000, "신한카드", 1),
                parsed("b", 0, "20240310090000", "급여", 3000000, "국민체크", 0),
                parsed("c", 1, "20240220180000", "택시", 12000, "신한카드", 1)))));

        // Only a and b fall in March 2024.
        assertEquals(2, month("").size());
        // dwType 1 leaves only a: b has dwType 0 and c is in February.
        JsonArray spent = month(",\"dwType\":1");
        assertEquals(1, spent.size());
        JsonObject starbucks = spent.get(0).getAsJsonObject();
        assertEquals("스타벅스 강남", starbucks.get("keyword").getAsString());
        assertEquals("신한카드", starbucks.get("cardName").getAsString());
        // No category code was set on the parsed row, so this code comes from the repository's own
        // handling of the row during the merge.
        assertEquals("10", starbucks.get("lCode").getAsString());
        assertEquals(0, month(",\"exceptType\":1").size());
        // With before set, all three rows come back, February's c included.
        assertEquals(3, month(",\"before\":1").size());

        // The parser identifier "a" maps to the stored row id, which must equal the tranId in the
        // month result.
        int a = repo.loadTranId("a");
        assertEquals(a, starbucks.get("tranId").getAsInt());
        // The update keeps the cateConfigId and cardId read back from the row and changes the
        // date, keyword, amount, category codes (22/12) and memo.
        repo.updateTransaction(Utils.fromJson("{\"tranId\":" + a + ",\"cateConfigId\":" + starbucks.get("cateConfigId").getAsInt()
                + ",\"date\":\"20240306120000\",\"keyword\":\"점심\",\"amount\":7000,\"cardId\":" + starbucks.get("cardId").getAsInt()
                + ",\"isExpense\":true,\"lCode\":22,\"mCode\":12,\"memo\":\"메모\",\"callbackJS\":\"cb\"}", UpdateTransactionRequest.class));
        // The medium-category name read back follows from the new codes 22 and 12.
        JsonObject edited = byIds(a).get(0).getAsJsonObject();
        assertEquals("점심", edited.get("keyword").getAsString());
        assertEquals(7000, edited.get("amount").getAsDouble(), 0);
        assertEquals("패스트푸드", edited.get("mediumName").getAsString());
        assertEquals("메모", edited.get("memo").getAsString());

        // After a is hidden, the March query holds only b.
        repo.updateDeletedTransactionById(new Integer[]{a});
        assertEquals(1, month("").size());
    }

    @Test
    public void currencyRateFromTheServerIsStored() throws Exception {
        TestHost.startServer();
        // The server is stopped in finally, so a failed assertion does not leave it running into
        // the next test.
        try {
            assertEquals(0, TestHost.signUp());
            // Nothing is stored for the pair before the call.
            assertNull(repo.loadCurrencyInfo("USD", "KRW"));
            // the server's rate, not the fallback 1.0, is answered and stored
            assertEquals(1300, repo.getCurrencyRate("USD", "KRW", 1.0), 0.001);
            // Reading the stored pair back shows that getCurrencyRate saved the rate it fetched.
            assertEquals(1300, repo.loadCurrencyInfo("USD", "KRW").getRate(), 0.001);
        } finally {
            TestHost.stopServer();
        }
    }
}
