/*
 * Checks that after RcsWorker has run, an RCS row added to the device store is parsed, stored and
 * announced by a local broadcast carrying its transaction id. An RCS row already present before
 * the worker runs is not turned into a transaction. The test signs up, syncs the parsing rule,
 * seeds the older row, registers a receiver, enqueues the worker and waits for it to succeed. It
 * then adds the new row and waits for the broadcast.
 */
package com.galveno.visual_third.parser.catcher.rcs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.stub.device.MessageStoreProvider;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.worker.RcsWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The RCS catcher started by RcsWorker: a new RCS row becomes a stored, announced transaction. */
@RunWith(RobolectricTestRunner.class)
public class RcsCatcherTest {

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void newRcsRowIsStoredAndBroadcast() throws Exception {
        TestHost.reset();
        TestHost.startServer();
        final Context context = TestHost.context();
        MessageStoreProvider store = MessageStoreProvider.install();
        // 0 is TestHost.signUp's success code.
        assertEquals(0, TestHost.signUp());
        RepositoryHolder.getInstance(context).getResourceRepository().syncParsingRule();
        // a row already there when the catcher starts is not caught
        store.addRcs("15881688", "{\"text\":\"KB국민카드(1234) 승인 홍*동 5,000원 일시불 05/01 08:10 택시\"}", 1714500000000L);

        // A one-element array lets the anonymous receiver hand the id to the test; 0 means nothing
        // has been broadcast yet.
        final int[] tranId = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                tranId[0] = intent.getIntExtra("tranId", 0);
            }
        }, new IntentFilter(VisualWebActivity.ACTION_BROADCAST_TRANSACTION));

        final OneTimeWorkRequest work = OneTimeWorkRequest.from(RcsWorker.class);
        WorkManager.getInstance(context).enqueue(work);
        // The new row has to be added after this wait, once the worker has succeeded, for it to
        // count as new.
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return WorkManager.getInstance(context).getWorkInfoById(work.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            }
        });

        // This row's JSON has title and description instead of text; the keyword expected below
        // shows the description is the part parsed.
        store.addRcs("15881688", "{\"title\":\"결제 알림\",\"description\":\"KB국민카드(1234) 승인 홍*동 8,000원 일시불 05/03 08:10 맥도날드 역삼점\"}", 1714691400000L);
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tranId[0] != 0;
            }
        });
        JoinedTransaction tran = RepositoryHolder.getInstance(context).getVisualRepository().loadJoinedTransaction(tranId[0]);
        assertEquals("맥도날드 역삼점", tran.getTransaction().getKeyword());
        assertEquals(8000, tran.getTransaction().getSpentMoney(), 0);
        assertEquals("221210", tran.getTransaction().getCategoryCode());
        // A single stored row shows the row seeded before the worker ran produced no transaction.
        assertEquals(1, RepositoryHolder.getInstance(context).getVisualRepository().loadJoinedTransactions().size());
    }
}
