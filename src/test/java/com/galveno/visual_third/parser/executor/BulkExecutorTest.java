/*
 * Exercises BulkExecutor's first run and its restore through a SyncService, using a BulkCallback
 * that records finish and sync-error events as strings and keeps the last progress pair. setUp
 * resets the host, starts the StubServer, installs the device message store and signs up, so each
 * test starts with an empty store and a joined user. run sets the callback, starts the executor
 * and waits for at least one new event, so each assertion sees the events of its own run. The
 * restore tests put a SyncService into SyncHolder first. Its listener answers with the given
 * SyncData, or with an error when that is null, and it records the flag passed to onResult.
 */
package com.galveno.visual_third.parser.executor;

import android.content.Context;
import android.database.Cursor;

import com.galveno.visual_third.Constants;
import com.galveno.visual_third.SyncListener;
import com.galveno.visual_third.SyncService;
import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.model.parser.SyncData;
import com.galveno.visual_third.model.parser.SyncTransaction;
import com.galveno.visual_third.parser.SyncHolder;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.stub.device.MessageStoreProvider;
import com.galveno.visual_third.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The first bulk parse and the restore from the host's SyncService, through BulkExecutor. */
@RunWith(RobolectricTestRunner.class)
public class BulkExecutorTest {
    private StubServer server;
    private Context context;
    private MessageStoreProvider store;
    private final List<String> events = new ArrayList<>();
    /**
     * Null until the first onProgress call; afterwards holds the latest now and total.
     */
    private int[] lastProgress;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        server = TestHost.startServer();
        context = TestHost.context();
        store = MessageStoreProvider.install();
        assertEquals(0, TestHost.signUp());
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * Month is 1-based here and lowered to Calendar's 0-based index, with minutes zero; at(5, 1,
     * 12) passes month index 4 and hour 12.
     */
    static long at(int month, int day, int hour) {
        return new GregorianCalendar(2024, month - 1, day, hour, 0).getTimeInMillis();
    }

    @Test
    public void firstRunParsesInboxAndRcsStoresSearchesAndSyncs() throws Exception {
        store.addSms("15881688", "KB국민카드(1234) 승인 홍*동 12,000원 일시불 05/01 12:30 스타벅스 강남점 누적 120,000원", at(5, 1, 12));
        store.addSms("15881688", "KB국민카드(1234) 승인취소 홍*동 3,000원 일시불 05/01 13:00 동네가게", at(5, 1, 13));
        store.addSms("15991111", "신한은행 05/02 09:00 110-***-123 입금 500,000원 홍길동 잔액 1,000,000원", at(5, 2, 9));
        store.addSms("15881688", "[Web발신] 인증번호 123456", at(5, 2, 10));
        store.addRcs("15881688", "{\"title\":\"결제 알림\",\"description\":\"KB국민카드(1234) 승인 홍*동 8,000원 일시불 05/03 08:10 맥도날드 역삼점\"}", at(5, 3, 8));

        run(true);
        // Five messages are counted, four SMS and one RCS, so progress ends at 5 of 5 even though
        // not every message becomes a transaction.
        assertEquals(Arrays.asList(5, 5), Arrays.asList(lastProgress[0], lastProgress[1]));
        assertEquals("finish true true", events.get(events.size() - 1));

        // Four stored rows from five messages means one message produced no transaction.
        assertEquals(4, RepositoryHolder.getInstance(context).getVisualRepository().loadJoinedTransactions().size());
        JoinedTransaction starbucks = find("스타벅스 강남점");
        assertEquals("KB국민카드(1234)", starbucks.getCard().getName());
        assertEquals("241110", starbucks.getTransaction().getCategoryCode());
        assertEquals("스타벅스", starbucks.getTransaction().getFranchise());
        assertEquals("221210", find("맥도날드 역삼점").getTransaction().getCategoryCode());
        // The deposit row is found by the depositor name, which is its keyword.
        assertEquals("901010", find("홍길동").getTransaction().getCategoryCode());
        assertTrue(server.api.transactions.containsKey(starbucks.getTransaction().getIdentifier()));
        // Every stored row reached the server, and notSynced confirms each was also flagged synced
        // locally.
        assertEquals(4, server.api.count());
        assertEquals(0, notSynced());
    }

    @Test
    public void restoreInsertsBackupAndParsesOnlyNewerMessages() throws Exception {
        store.addSms("15881688", "KB국민카드(1234) 승인 홍*동 12,000원 일시불 05/01 12:30 스타벅스 강남점", at(5, 1, 12));
        store.addSms("15881688", "KB국민카드(1234) 승인 홍*동 8,000원 일시불 05/03 08:10 맥도날드 역삼점", at(5, 3, 8));
        SyncTransaction saved = new SyncTransaction();
        saved.identifier = "backup-1";
        saved.cardName = "KB국민카드(1234)";
        saved.cardType = 1;
        saved.keyword = "백업가게";
        saved.spentDate = "20240502120000";
        saved.spentMoney = saved.oriSpentMoney = 7000;
        saved.currency = "KRW";
        saved.dwType = 1;
        saved.categoryCode = 221010;
        // Holds the flag the executor passes to onResult; null means onResult was never called.
        final Boolean[] result = {null};
        // The backup row's spentDate lies between the two messages' times, so the restore keeps it
        // and parses only the later message.
        SyncHolder.getInstance().setSyncService(service(new SyncData(Arrays.asList(saved)), result));

        run(true);
        assertEquals("finish true true", events.get(events.size() - 1));
        assertEquals(Boolean.TRUE, result[0]);
        // The category is the backup's own code, showing the row was inserted as given.
        assertEquals("221010", find("백업가게").getTransaction().getCategoryCode());
        assertNotNull(find("맥도날드 역삼점"));
        // Two rows, the backup and the later message; the earlier message adds none.
        assertEquals(2, RepositoryHolder.getInstance(context).getVisualRepository().loadJoinedTransactions().size());
    }

    @Test
    public void failingSyncServiceGivesSyncErrorThenFailedRestore() throws Exception {
        final Boolean[] result = {null};
        // Passing null SyncData makes getSyncData answer with onError.
        SyncHolder.getInstance().setSyncService(service(null, result));

        run(true);
        // The failed restore reports only onSyncError, with no onBulkFinish, and tells the service
        // false.
        assertEquals(Arrays.asList("syncError"), events);
        assertFalse(result[0]);

        events.clear();
        run(false);
        // A non-init run afterwards finishes with both flags false.
        assertEquals(Arrays.asList("finish false false"), events);
    }

    private SyncService service(final SyncData data, final Boolean[] result) {
        return new SyncService() {
            @Override
            public void getSyncData(SyncListener listener) {
                if (data == null) listener.onError();
                else listener.onSuccess(data);
            }

            @Override
            public void onResult(boolean isSuccess) {
                result[0] = isSuccess;
            }
        };
    }

    private void run(boolean isInit) throws Exception {
        // Events already recorded are counted so the wait below ends on the first event of this
        // run alone.
        final int size = events.size();
        // The executor is fetched from RepositoryHolder on every run, and a new callback is set on
        // it before start.
        BulkExecutor executor = RepositoryHolder.getInstance(context).getBulkExecutor();
        executor.setCallback(new BulkCallback() {
            @Override
            public void onProgress(int now, int total) {
                lastProgress = new int[]{now, total};
            }

            @Override
            public void onBulkFinish(boolean isSuccess, boolean shouldReload) {
                events.add("finish " + isSuccess + " " + shouldReload);
            }

            @Override
            public void onSyncError() {
                events.add("syncError");
            }

            // Progress URLs and status-bar colours are not checked by these tests.
            @Override
            public void loadProgressUrl(Constants.ProgressType progressType) {
            }

            @Override
            public void changeStatusBarColor(String color) {
            }
        });
        executor.start(isInit);
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() > size;
            }
        });
    }

    private JoinedTransaction find(String keyword) {
        for (JoinedTransaction tran : RepositoryHolder.getInstance(context).getVisualRepository().loadJoinedTransactions()) {
            if (keyword.equals(tran.getTransaction().getKeyword())) return tran;
        }
        // A missing keyword fails the test here instead of returning null.
        throw new AssertionError("no transaction " + keyword);
    }

    private int notSynced() {
        // Counts rows whose isSynced is still 0; the cursor has one row, which is read and then
        // closed.
        Cursor c = RepositoryHolder.getInstance(context).getDb().runQuery("SELECT COUNT(*) FROM TRANSACTIONS WHERE isSynced = 0");
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
