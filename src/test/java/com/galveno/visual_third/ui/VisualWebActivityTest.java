/*
 * Opens VisualWebActivity the way the host does, through VisualServiceImpl.startVisual after
 * signing up with the test server. Loading is followed through TestHost.WebViewLog, which records
 * every URL the WebView loads, page addresses and javascript: calls alike. The tests cover the
 * first open, later opens through the migration page, and leaving mid-migration. They also cover
 * load errors with retry, pull-to-refresh and back, the export permission flow, the status-bar
 * colour, and the permission popup after recreate. A test that calls saveBulk first gets the
 * migration progress page instead of the first-open one. awaitDiskIO makes assertions wait for
 * work queued on the disk executor.
 */
package com.galveno.visual_third.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galveno.visual_third.R;
import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.VisualServiceImpl;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.stub.device.MessageStoreProvider;
import com.galveno.visual_third.stub.server.StubServer;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.permission.PermissionUtil;
import com.galveno.visual_third.web.VisualInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen as the host opens it (VisualServiceImpl.startVisual), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.WebViewLog.class)
public class VisualWebActivityTest {

    /**
     * Read for its API request counter.
     */
    private StubServer server;
    /**
     * Every page address asserted here starts with the server's base URL plus "web/".
     */
    private String web;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // The URL log is static, so it is emptied here; otherwise pages from an earlier test would
        // match.
        TestHost.WebViewLog.urls.clear();
        server = TestHost.startServer();
        // signUp answers 0 on success, and every test here needs the signed-up state.
        assertEquals(0, TestHost.signUp());
        web = server.getBaseUrl() + "web/";
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * startVisual only starts an intent, so the test takes it from the application shadow and
     * builds the activity itself through setup.
     */
    private VisualWebActivity open(String path) throws Exception {
        VisualServiceImpl.getInstance(TestHost.context()).startVisual(path);
        Intent intent = shadowOf((Application) TestHost.context()).getNextStartedActivity();
        return Robolectric.buildActivity(VisualWebActivity.class, intent).setup().get();
    }

    /** The pages loaded so far, without the script calls. */
    private static List<String> pages() {
        // Drops javascript: calls, so only navigations are compared against the expected page
        // order.
        List<String> pages = new ArrayList<>();
        for (String url : TestHost.WebViewLog.urls) {
            if (!url.startsWith("javascript:")) pages.add(url);
        }
        return pages;
    }

    /**
     * Polls until the exact URL has been logged; a prefix is not enough.
     */
    private static void awaitLoaded(final String url) throws Exception {
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHost.WebViewLog.urls.contains(url);
            }
        });
    }

    @Test
    public void firstOpenShowsProgressParsesInboxThenLoadsPage() throws Exception {
        // One SMS dated a day earlier gives the first open something in the inbox to parse.
        MessageStoreProvider inbox = MessageStoreProvider.install();
        inbox.addSms("15881688", "하나카드(1234) 승인 홍*동 12,000원 일시불 12/05 12:30 스타벅스",
                System.currentTimeMillis() - 86400000L);

        open("");
        awaitLoaded(web);

        // The progress page loads first, then the start page at the bare base address.
        assertEquals(Arrays.asList(web + "progress", web), pages());
        assertTrue(TestHost.WebViewLog.urls.toString().contains("javascript:window.onProgress("));
        // One request reached the server's API during the first open.
        assertEquals(1, server.api.count());
        // After the first open the bulk import no longer needs to run.
        assertFalse(RepositoryHolder.getInstance(TestHost.context()).getVisualRepository().shouldBulk());
    }

    @Test
    public void laterOpenMigratesThenLoadsPath() throws Exception {
        // Marking the bulk import as done turns this into a later open, which migrates instead.
        RepositoryHolder.getInstance(TestHost.context()).getVisualRepository().saveBulk();

        open("report/daily");
        awaitLoaded(web + "report/daily");

        // The migration progress page carries type=migration, and the requested path is appended
        // to the base address afterwards.
        assertEquals(Arrays.asList(web + "progress?type=migration", web + "report/daily"), pages());
    }

    @Test
    public void leavingDuringMigrationLetsItCompleteQuietly() throws Exception {
        RepositoryHolder.getInstance(TestHost.context()).getVisualRepository().saveBulk();
        // the disk thread is held until the screen is gone, so the migration completes after it
        final CountDownLatch held = new CountDownLatch(1);
        // Queued before startVisual, so the migration's disk work waits behind this blocker.
        new AppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // Runnable.run cannot throw the checked InterruptedException, so it is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        VisualServiceImpl.getInstance(TestHost.context()).startVisual("");
        Intent intent = shadowOf((Application) TestHost.context()).getNextStartedActivity();
        // The whole lifecycle runs down to destroy while the disk thread is still blocked.
        Robolectric.buildActivity(VisualWebActivity.class, intent).setup().pause().stop().destroy();
        held.countDown();
        // The always-true condition makes this a plain wait for the disk queue to drain.
        awaitDiskIO(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // Runs whatever the finished migration posted to the main thread after the screen was
        // destroyed; the test passes as long as none of it throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadErrorRetryRefreshAndBack() throws Exception {
        RepositoryHolder.getInstance(TestHost.context()).getVisualRepository().saveBulk();
        VisualWebActivity activity = open("report");
        awaitLoaded(web + "report");
        WebView webView = activity.findViewById(R.id.visual2_web_view);
        View errorView = activity.findViewById(R.id.error_container);
        final SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);

        // a failed load shows the error view; retry loads the failed address again
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", web + "report");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, web + "report");
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // The log is emptied so the wait below can only match the retry's reload, not the first
        // load.
        TestHost.WebViewLog.urls.clear();
        activity.findViewById(R.id.retry).performClick();
        awaitLoaded(web + "report");
        // Finishing the retried load is what hides the error view again.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, web + "report");
        assertEquals(View.GONE, errorView.getVisibility());

        // pull-to-refresh stays off until the page turns it on; then back goes to the page
        assertFalse(refresh.isEnabled());
        // The page-side UI bridge is registered under the name visualUI.
        VisualInterface.UI ui = (VisualInterface.UI) shadowOf(webView).getJavascriptInterface("visualUI");
        ui.onPageLoaded("{\"shouldRefresh\":true}");
        // The refresh switch is applied later, so it is polled rather than asserted at once.
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refresh.isEnabled();
            }
        });
        // With the page open, back is handed to the page as window.onFinish instead of closing the
        // activity.
        activity.onBackPressed();
        awaitLoaded("javascript:window.onFinish();");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exportIsHandedOnOnceThePermissionIsGranted() throws Exception {
        RepositoryHolder.getInstance(TestHost.context()).getVisualRepository().saveBulk();
        final VisualWebActivity activity = open("");
        awaitLoaded(web);
        WebView webView = activity.findViewById(R.id.visual2_web_view);
        VisualInterface.Action action = (VisualInterface.Action) shadowOf(webView).getJavascriptInterface("visualAction");

        // Storage is not granted yet, so the export first triggers a permission request.
        action.exportExcel("onExported");
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getLastRequestedPermission() != null;
            }
        });
        shadowOf((Application) TestHost.context()).grantPermissions(PermissionUtil.PERMISSIONS_STORAGE);
        // The result is delivered with the activity's STORAGE request code, and both storage
        // permissions are granted.
        activity.onRequestPermissionsResult(VisualWebActivity.STORAGE, PermissionUtil.PERMISSIONS_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // both the grant callback and the annotated method run; the export starts once
        awaitDiskIO(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exports() > 0;
            }
        });
        // Exactly one onExported call, although two code paths react to the grant.
        assertEquals(1, exports());
    }

    @Test
    public void statusBarColourAndPermissionPopupAfterRestore() throws Exception {
        RepositoryHolder.getInstance(TestHost.context()).getVisualRepository().saveBulk();
        VisualServiceImpl.getInstance(TestHost.context()).startVisual("");
        Intent intent = shadowOf((Application) TestHost.context()).getNextStartedActivity();
        // The controller is kept so the same activity can be recreated later.
        ActivityController<VisualWebActivity> controller = Robolectric.buildActivity(VisualWebActivity.class, intent).setup();
        awaitLoaded(web);
        WebView webView = controller.get().findViewById(R.id.visual2_web_view);
        ((VisualInterface.UI) shadowOf(webView).getJavascriptInterface("visualUI")).setStatusBarColor("#112233");
        final VisualWebActivity first = controller.get();
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getWindow().getStatusBarColor() == Color.parseColor("#112233");
            }
        });

        // rebuilt from saved state without the SMS permission: the popup asks for it, cancel closes
        controller.recreate();
        // Recreating builds a new activity from saved state, and that activity shows the popup.
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Cancelling the popup, then idling the main looper so the click's work runs, leaves the
        // activity finishing.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    /** Waits until the disk thread has run what was queued on it before, and condition holds. */
    private static void awaitDiskIO(final Callable<Boolean> condition) throws Exception {
        // A one-element array lets the anonymous runnable set the flag.
        final boolean[] drained = {false};
        new AppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                drained[0] = true;
            }
        });
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // drained is tested first, so the condition is only evaluated once the marker task
                // has run.
                return drained[0] && condition.call();
            }
        });
    }

    /**
     * Counts the onExported calls in the log, which shows how many times an export was reported to
     * the page.
     */
    private static int exports() {
        int n = 0;
        for (String url : TestHost.WebViewLog.urls) {
            if (url.startsWith("javascript:window.onExported(")) n++;
        }
        return n;
    }
}
