/*
 * Drives the public service object the way a host activity would, under Robolectric, with the test
 * server started before each test and stopped after it. The one test walks the whole life cycle in
 * order: configuration, a refused screen open before sign-up, two sign-ups, opening the web screen
 * with a sync service installed, a sync, and then sign-out, whose effects on stored settings,
 * cards and the host callback are checked. Asynchronous results are read only after TestHost.await
 * has seen the callback write them, so each step sees the previous one finished.
 */
package com.galveno.visual_third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.galveno.visual_third.exception.AuthException;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.parser.SyncHolder;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.ui.OnResultListener;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The SDK entry as a host activity calls it. */
@RunWith(RobolectricTestRunner.class)
public class VisualServiceImplTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server is stopped and does not stay up into
        // the next test.
        TestHost.stopServer();
    }

    @Test
    public void hostConfiguresSignsUpOpensTheScreenAndSignsOut() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VisualService visual = VisualServiceImpl.getInstance(host);
        visual.saveSDKInfo("test-api-key", "dev", "galveno.provider");
        visual.setEnabled(true);
        visual.settingNotification(android.R.drawable.ic_dialog_info, "visual", Color.BLUE);
        visual.setDebugMode(true);

        try {
            // Opening with an empty path before any sign-up must throw AuthException; reaching
            // fail means nothing stopped it.
            visual.startVisual("");
            fail("opened before sign-up");
        } catch (AuthException expected) {
        }
        assertFalse(visual.isJoined());
        // The first sign-up answers 0; signing up again while joined answers 3, and isJoined is
        // still true afterwards.
        assertEquals(0, signUp(visual));
        assertEquals(3, signUp(visual));
        assertTrue(visual.isJoined());

        // Index 0 counts received transactions and index 1 counts sign-outs; an array lets the
        // anonymous callback change them.
        final int[] heard = {0, 0};
        visual.setVisualCallback(new VisualCallback() {
            @Override
            public void onTransactionReceived() {
                heard[0]++;
            }

            @Override
            public void onSignOut() {
                heard[1]++;
            }
        });
        // getSyncData reports onError at once, so the sync later in the test finishes without any
        // data.
        SyncService sync = new SyncService() {
            @Override
            public void getSyncData(SyncListener listener) {
                listener.onError();
            }

            @Override
            public void onResult(boolean isSuccess) {
            }
        };
        visual.setSyncService(sync);
        SyncHolder.getInstance().setSyncService(null); // as a closed screen leaves it

        // Starting the screen must put the service given to setSyncService back into SyncHolder
        // after it was cleared, which assertSame checks.
        visual.startVisual("report");
        // Robolectric records started activities instead of launching them; the next one must be
        // VisualWebActivity with the path under ARG_PATH.
        Intent opened = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(VisualWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("report", opened.getStringExtra(VisualWebActivity.ARG_PATH));
        assertSame(sync, SyncHolder.getInstance().getSyncService());
        TestHost.NetworkResult synced = new TestHost.NetworkResult();
        visual.syncTransactions(synced);
        assertTrue(synced.await());

        // the open screen passes a received transaction and the sign-out on to the host
        VisualRepository repository = RepositoryHolder.getInstance(host).getVisualRepository();
        // With the screen marked active, one received transaction must reach the host callback
        // once, which heard[0] checks at the end.
        repository.setVisualActive(true);
        repository.onTransactionReceived(1);
        // These settings are turned on and a card is added first, so their false values and the
        // missing card afterwards show that sign-out cleared them.
        repository.setTranPopup(true);
        repository.setNotiAll(true);
        repository.insertCard("우리카드", 1);
        final Boolean[] signedOut = {null};
        visual.signOut(new Callback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean data) {
                signedOut[0] = data;
            }
        });
        // Sign-out reports asynchronously, so the result is read only after the callback has set a
        // non-null value.
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signedOut[0] != null;
            }
        });
        assertTrue(signedOut[0]);
        assertFalse(visual.isJoined());
        // the user's settings are cleared and only the cash card stays
        assertFalse(repository.isActiveTranPopup());
        assertFalse(repository.isActiveNoti("monthly"));
        assertFalse(PrefManager.getInstance(host).isEnabled("GALVENO_VISUAL_BULK_EXECUTED_2", true));
        String cards = Utils.toJson(repository.loadCards());
        // The cards are compared as their JSON text, and passing that text as the message shows
        // the whole list if the check fails.
        assertTrue(cards, cards.contains("현금") && !cards.contains("우리카드"));
        assertEquals(1, heard[0]);
        assertEquals(1, heard[1]);
    }

    /**
     * Signs up with a fixed code and a 1990 female user, polls until the listener replaces the -1
     * sentinel, and returns the code it got.
     */
    private int signUp(VisualService visual) throws Exception {
        final int[] code = {-1};
        visual.signUp("000257", new VisualUserInfo(1990, Constants.UserSex.FEMALE), new OnResultListener() {
            @Override
            public void onResult(int resultCode, String msg) {
                code[0] = resultCode;
            }
        });
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != -1;
            }
        });
        return code[0];
    }

}
