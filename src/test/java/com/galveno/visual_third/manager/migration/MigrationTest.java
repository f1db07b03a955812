/*
 * Checks that the card migration rewrites a stored transaction's card to the card the parser reads
 * from the matching SMS. It also checks that the migration reports start, progress and completion
 * to a MigrationCallback, and that a second run reports only completion. The test seeds one SMS,
 * syncs the parsing rule and parses that SMS. It then renames the card and merges the result, so
 * the stored row carries a card other than the parsed one. The callback appends labelled strings
 * to the shared events list, which the test polls and then compares in order.
 */
package com.galveno.visual_third.manager.migration;

import android.content.Context;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.sms.SmsLoader;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.stub.device.MessageStoreProvider;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Mapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import galveno.parser.core.ParserService;
import galveno.parser.model.Transaction;

import static org.junit.Assert.assertEquals;

/** The card migration: older installs get their transactions' cards fixed from the re-parsed SMS. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * Receives every callback from callback() in the order the migration makes them, and is
     * cleared between runs so each run is checked on its own.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void olderVersionMovesTransactionsToTheirCardsCurrentCompletesAtOnce() throws Exception {
        TestHost.reset();
        TestHost.startServer();
        Context context = TestHost.context();
        MessageStoreProvider store = MessageStoreProvider.install();
        store.addSms("15881688", "KB국민카드(1234) 승인 홍*동 12,000원 일시불 05/01 12:30 스타벅스 강남점", 1714534200000L);
        VisualRepository repository = RepositoryHolder.getInstance(context).getVisualRepository();
        repository.saveSDKInfo("test-api-key", "dev", "galveno.provider");
        // The parsing rule is synced before parsing so the SMS below yields a transaction to
        // store.
        RepositoryHolder.getInstance(context).getResourceRepository().syncParsingRule();
        ParserService parser = ParserService.getInstance(context);
        // stored by an older version under another card
        Transaction old = parser.parse(new SmsLoader(context).loadSms().get(0));
        old.cardName = "옛카드";
        repository.mergeTransactions(Mapper.toParserTransactions(new ArrayList<>(Arrays.asList(old))));
        assertEquals("옛카드", repository.loadJoinedTransactions().get(0).getCard().getName());

        // Built with the same PrefManager, repository, SmsLoader and ParserService used above, so
        // the migration re-reads the same SMS.
        Migration migration = new Migration(PrefManager.getInstance(context), repository, new SmsLoader(context), parser, new AppExecutors());
        migration.card(callback());
        // The first run completes asynchronously, so the test waits for "completed" before
        // asserting on order and card name.
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("completed");
            }
        });
        // One SMS gives a total of 1, hence the single progress event "1/1" between start and
        // completion.
        assertEquals(Arrays.asList("start", "progress 1/1", "completed"), events);
        assertEquals("KB국민카드(1234)", repository.loadJoinedTransactions().get(0).getCard().getName());

        events.clear();
        // The second run is checked right after the call with no wait, so completion must arrive
        // synchronously with no start or progress.
        migration.card(callback());
        assertEquals(Arrays.asList("completed"), events);
    }

    private MigrationCallback callback() {
        return new MigrationCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(int current, int total) {
                events.add("progress " + current + "/" + total);
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }
        };
    }
}
