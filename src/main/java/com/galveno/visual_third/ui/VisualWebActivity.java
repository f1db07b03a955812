/*
 * Hosts a web page in a WebView and connects it to native code in two directions: six JavaScript
 * interface objects are registered under "visual…" names, and the activity pushes events back by
 * loading javascript: URLs such as window.onProgress and window.onTransactionReceived. onCreate
 * runs a fixed setup sequence and then start, which either runs a bulk parse or a card migration;
 * each shows a progress page before the real page is loaded from a URL kept in preferences. While
 * a bulk parse runs, isLoading is set and loadUrl does nothing until onBulkFinish clears it.
 * isPageLoaded decides whether back is handed to the page, and one completion field serves both
 * export and restore requests. Lifecycle callbacks register the transaction receiver and mark the
 * repository active only while resumed, and onDestroy tears down the web view before dropping
 * references.
 */
package com.galveno.visual_third.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.Constants;
import com.galveno.visual_third.R;
import com.galveno.visual_third.VisualServiceImpl;
import com.galveno.visual_third.analysis.AnalysisServiceImpl;
import com.galveno.visual_third.exception.AuthException;
import com.galveno.visual_third.manager.AdManager;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.SecretKeyManager;
import com.galveno.visual_third.manager.VisualAlarmManager;
import com.galveno.visual_third.manager.migration.Migration;
import com.galveno.visual_third.manager.migration.MigrationCallback;
import com.galveno.visual_third.manager.sms.SmsLoader;
import com.galveno.visual_third.model.ui.TransactionPopupInfo;
import com.galveno.visual_third.parser.SyncHolder;
import com.galveno.visual_third.parser.executor.BulkCallback;
import com.galveno.visual_third.parser.executor.BulkExecutor;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.ResourceRepository;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.VisualWebView;
import com.galveno.visual_third.util.WebViewHelper;
import com.galveno.visual_third.util.permission.AfterPermissionGranted;
import com.galveno.visual_third.util.permission.PermissionUtil;
import com.galveno.visual_third.web.ActionImpl;
import com.galveno.visual_third.web.Completion;
import com.galveno.visual_third.web.ErrorImpl;
import com.galveno.visual_third.web.LogImpl;
import com.galveno.visual_third.web.RepoImpl;
import com.galveno.visual_third.web.SystemImpl;
import com.galveno.visual_third.web.UiImpl;
import com.galveno.visual_third.web.VisualInterface;
import com.galveno.visual_third.worker.RcsWorker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galveno.parser.core.ParserService;

/**
 * Acts as the callback target for the date and time pickers, PermissionUtil, the bulk executor and
 * the bridge objects, which are all given this activity as their callback.
 */
public class VisualWebActivity extends AppCompatActivity implements
        TimePickerFragment.Callback,
        DatePickerFragment.Callback,
        PermissionUtil.PermissionCallbacks,
        ActivityCallback,
        BulkCallback {

    /**
     * Intent extra key for the path that loadUrl appends to the base web URL; a missing extra
     * becomes "".
     */
    public static final String ARG_PATH = "ARG_PATH";
    /**
     * Local broadcast action that transactionReceiver listens for, only between onResume and
     * onPause.
     */
    public static final String ACTION_BROADCAST_TRANSACTION = "ACTION_BROADCAST_TRANSACTION";
    public static final String TAG = VisualServiceImpl.class.getSimpleName();
    /**
     * Request code whose result is reported to the page as {"isNotiEnabled": …} through
     * systemInterface.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 10;
    /**
     * Request code used only by the Activity overload of startActivity, which starts this screen
     * for a result.
     */
    public static final int VISUAL_REQUEST_CODE = 512;
    /**
     * A result with this code (0) runs startVisual again.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Every use is null-checked. When it is null, startVisual does nothing, so no page is loaded.
     */
    @Nullable
    private VisualRepository repository;

    @Nullable
    private ResourceRepository resourceRepository;

    private VisualAlarmManager alarmManager;

    private Migration migration;

    /**
     * Cleared before every progress, web or error load, and set only by onPageLoaded once the page
     * reports itself ready.
     */
    private boolean isPageLoaded;

    /**
     * The URL last reported by onReceivedError; retry reloads it.
     */
    private String mFailingUrl;

    /**
     * Holds whichever base was loaded last: the web base from loadUrl or the progress URL from
     * loadProgressUrl.
     */
    private String baseUrl = "";

    /**
     * Read from preferences on each loadUrl. If it is empty, the activity finishes.
     */
    private String webUrl = "";

    private String path;
    /**
     * 루비노 스크린
     */

    @Nullable
    private VisualWebView webview;

    /**
     * The six bridge objects below are built in setupWebView, exposed to the page under fixed
     * names, and set to null in destroyInstances.
     */
    private VisualInterface.Repo repoInterface;

    private VisualInterface.UI uiInterface;

    private VisualInterface.System systemInterface;

    private VisualInterface.Error errorInterface;

    private VisualInterface.Log logInterface;

    private VisualInterface.Action actionInterface;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    private LinearLayout errorView;

    /**
     * Set by onReceivedError and reset by the next onPageFinished, so the error view stays visible
     * for that failed load only.
     */
    private boolean isError;

    /**
     * True from startBulkParsing until onBulkFinish; while it is true, loadUrl returns without
     * loading anything.
     */
    private boolean isLoading;

    private PrefManager prefManager;

    /**
     * Shared executor taken from RepositoryHolder. Its callback points at this activity until
     * destroyInstances clears it.
     */
    private BulkExecutor bulkExecutor;

    /**
     * Reference time for the elapsed-seconds values written in the load logs.
     */
    private long startTime;

    /**
     * FrameLayout that receives ad cards, laid over the web content.
     */
    private FrameLayout webContainer;

    /**
     * Only the most recently created ad card is kept here, so hideAd removes just that one.
     */
    private CardView adContainer;

    /**
     * True only between onCreate and the first onResume. It lets onResume skip the reload on the
     * first showing.
     */
    private boolean isActivityFirst;

    private BottomDialog bottomDialog;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup, including the one checkSDK throws when the SDK is disabled,
        // logs and finishes the activity.
        try {

            // The work is enqueued before the SDK check, so it is scheduled even when the activity
            // then finishes.
            startRcsWorker();
            isActivityFirst = true;
            Utils.LOG("onCreate", "start VisualActivity");
            AnalysisServiceImpl.shouldRefresh = true;
            startTime = System.currentTimeMillis();
            checkSDK();
            setContentView(R.layout.activity_visual_web);

            // The order matters: createInstances must run before setupWebView because RepoImpl
            // takes repository and alarmManager, and start must come last because it loads URLs
            // into the configured web view.
            parseArg();
            createInstances();
            setUpWebContainer();
            setupSwipeRefreshView();
            setupErrorView();
            setupWebView();
            start();
        } catch (Exception e) {
            Utils.LOG("onCreate", "start VisualActivity" + e.toString());
            finish();
        }
    }

    /**
     * Unique work named "rcs" with REPLACE: each launch replaces any pending request of that name,
     * so opening the screen twice leaves one request queued.
     */
    private void startRcsWorker() {
        @SuppressLint("RestrictedApi")
        OneTimeWorkRequest rcsWork = new OneTimeWorkRequest.Builder(RcsWorker.class)
                .addTag("rcs")
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(
                "rcs",
                ExistingWorkPolicy.REPLACE,
                rcsWork
        );
    }

    /**
     * Throwing here aborts onCreate through its catch, which finishes the activity.
     */
    private void checkSDK() throws Exception {
        Utils.LOG("checkSDK", "start");
        if (Utils.isSDKDisabled(getApplicationContext())) {
            throw new Exception("SDK disabled");
        }
    }

    private void parseArg() {
        Utils.LOG("parseArg", "start");
        path = getIntent().getStringExtra(ARG_PATH);

        if (path == null) {
            path = "";
        }
    }

    private void setUpWebContainer() {
        Utils.LOG("setUpWebContainer", "start");
        webContainer = findViewById(R.id.web_container);
    }


    /**
     * The managers and repositories are app-context singletons. Migration is built fresh for each
     * activity, with a new SmsLoader and AppExecutors.
     */
    private void createInstances() {
        Utils.LOG("createInstances", "start");
        prefManager = PrefManager.getInstance(getApplicationContext());
        repository = RepositoryHolder.getInstance(getApplicationContext()).getVisualRepository();
        resourceRepository = RepositoryHolder.getInstance(getApplicationContext()).getResourceRepository();
        alarmManager = VisualAlarmManager.getInstance(getApplicationContext());
        migration = new Migration(prefManager, repository,  new SmsLoader(getApplicationContext()), ParserService.getInstance(getApplicationContext()), new AppExecutors());
    }


    /**
     * 루비노 실행 시 당겨서 새로고침 현상 방지
     */
    private void setupSwipeRefreshView() {
        Utils.LOG("setupSwipeRefreshView", "start");
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh starts disabled. The page can turn it on through setRefreshEnabled, and
        // loadErrorUrl turns it off again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPopupRed, R.color.colorPopupRed, R.color.colorPopupRed);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once rather than being tied to the reload. The static
                // refresh flag is set before reloading.
                swipeRefreshLayout.setRefreshing(false);
                AnalysisServiceImpl.shouldRefresh = true;
                
                if (webview != null) {
                    webview.reload();
                }
            }
        });
    }

    /**
     * 네트워크 에러 레이아웃 설정
     */
    private void setupErrorView() {
        Utils.LOG("setupErrorView", "start");
        errorView = findViewById(R.id.error_container);
        // Stays hidden until loadErrorUrl shows it after a failed load. onPageFinished hides it
        // again after a load without an error.
        errorView.setVisibility(View.GONE);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }


    /**
     * 웹뷰 설정
     */
    private void setupWebView() {
        Utils.LOG("setupWebView", "start");
        webview = findViewById(R.id.visual2_web_view);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.playSoundEffect(SoundEffectConstants.CLICK);

        // errorInterface is created first because logInterface, repoInterface, uiInterface and
        // systemInterface all take it.
        errorInterface = new ErrorImpl(this, webview);
        logInterface = new LogImpl(this, webview, errorInterface);
        bottomDialog = new BottomDialog(this);
        repoInterface = new RepoImpl(this, webview, errorInterface, repository, new AnalysisServiceImpl(getApplicationContext(), ""), alarmManager);
        uiInterface = new UiImpl(this, webview, errorInterface, bottomDialog, AdManager.getInstance(getApplicationContext()));
        systemInterface = new SystemImpl(this, webview, errorInterface);
        actionInterface = new ActionImpl(this, webview);

        // Fully transparent, so the layout behind shows until the page paints.
        webview.setBackgroundColor(Color.TRANSPARENT);

        // These names are the window globals the page script calls. destroyWebView removes exactly
        // these six.
        webview.addJavascriptInterface(errorInterface, "visualError");
        webview.addJavascriptInterface(repoInterface, "visualRepo");
        webview.addJavascriptInterface(uiInterface, "visualUI");
        webview.addJavascriptInterface(systemInterface, "visualSystem");
        webview.addJavascriptInterface(logInterface, "visualLog");
        webview.addJavascriptInterface(actionInterface, "visualAction");

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setTextZoom(100);
        // In dev builds, caching is off and remote debugging is on. When repository is null,
        // neither setting is touched.
        if (repository != null) {
            if (repository.isDev()) {
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        // Only logs progress and console messages; the default behaviour is kept through super.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Utils.LOG("onProgressChanged", "newProgress: " + newProgress + "");
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Utils.LOG("onConsoleMessage", "consoleMessage: " + consoleMessage.message() + "");
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Example: a failing load sets isError and shows the error view. The following
                // onPageFinished sees isError true, leaves the view up and resets the flag, so the
                // next successful load hides it.
                Utils.LOG("onReceivedError", "수행시간: "
                        + ((System.currentTimeMillis() - startTime) / 1000) + "초");
                isError = true;
                mFailingUrl = failingUrl;
                loadErrorUrl();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The error view is hidden only when the load that just finished raised no error.
                if (!isError) {
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                }
                isError = false;

                Utils.LOG("onPageFinished", "수행시간: " + ((System.currentTimeMillis() - startTime) / 1000) + "초, "
                        + "url:" + url);

                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * 실행
     */

    private void start() {
        Utils.LOG("start", "start");
        startVisual();
    }

    @Override
    public void addAd(View view) {
        Utils.LOG("addAd", "start");
        try {
            // Each call adds another card; failures are printed and otherwise ignored.
            webContainer.addView(createCardView(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the ad view in a transparent card with a 13 dp radius and 10/16 dp margins, placed at
     * the bottom. It replaces adContainer, so hideAd removes only the newest card.
     */
    private CardView createCardView(View view) {
        Utils.LOG("createCardView", "start");
        adContainer = new CardView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dpToPx(10), Utils.dpToPx(16), Utils.dpToPx(10), Utils.dpToPx(16));
        params.gravity = Gravity.BOTTOM;

        adContainer.setLayoutParams(params);
        adContainer.setRadius(Utils.dpToPx(13));
        adContainer.setCardBackgroundColor(Color.parseColor("#00000000"));
        adContainer.addView(view);
        return adContainer;
    }

    @Override
    public void hideAd() {
        Utils.LOG("hideAd", "start");
        try {
            // Posted with runOnUiThread so this can be called from a non-main thread, such as a
            // JavaScript bridge call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adContainer != null) {
                        webContainer.removeView(adContainer);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TransactionPopupInfo getPopUpInfo() {
        return null;
    }

    @Override
    public void setStatusBarColor(String color) {
        Utils.LOG("setStatusBarColor", "start");
        // Color.parseColor throws on a malformed string, for example "red1". The exception is
        // caught and the bar keeps its color.
        try {
            getWindow().setStatusBarColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: an intent with tranId 42 loads "javascript:window.onTransactionReceived(42);". A
     * missing extra defaults to 0 and is skipped.
     */
    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                Utils.LOG("transactionReceiver", "start");

                final int tranId = intent.getIntExtra("tranId", 0);
                // The script call is posted to the web view's queue so it runs on the UI thread.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tranId != 0) {
                            webview.loadUrl("javascript:window.onTransactionReceived(" + tranId + ");");
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    };

    /**
     * 카드정보 로딩 시작
     */

    private void startVisual() {
        Utils.LOG("startVisual", "start");
        // If a bulk parse is due, the default progress page is shown while it runs. Otherwise the
        // card migration drives the progress page and the final load.
        if (repository != null) {
            if (repository.shouldBulk()) {
                migration.saveMigratedVersion(1);

                loadProgressUrl(Constants.ProgressType.DEFAULT);
                startBulkParsing(true);
            } else {
                migration();
            }
        }
    }

    /**
     * Migration events drive the page: onStart shows the migration progress page, onProgress
     * forwards counts, and onCompleted loads the real page and then sets alarms and syncs
     * resources.
     */
    private void migration() {
        migration.card(new MigrationCallback() {
            @Override
            public void onStart() {
                Utils.LOG("migration", "start");
                if (webview != null) {
                    loadProgressUrl(Constants.ProgressType.MIGRATION);
                }
            }

            @Override
            public void onProgress(int current, int total) {
                Utils.LOG("migration", "current" + current + "/ total" + total);
                if (webview != null) {
                    // Example: current 3 and total 10 load "javascript:window.onProgress(3,10);".
                    webview.loadUrl("javascript:window.onProgress(" + current + "," + total + ");");
                }
            }

            @Override
            public void onCompleted() {
                Utils.LOG("migration", "onCompleted");
                // Does nothing while isLoading is still true.
                loadUrl(path);
                // null once the screen is destroyed; the next open sets the alarms
                if (alarmManager != null) alarmManager.setAlarms();
                if (resourceRepository != null) {
                    resourceRepository.sync();
                }
            }
        });
    }


    /**
     * isInit is true from startVisual and false from restore. isLoading is set before the executor
     * starts, so no loadUrl can replace the progress page during the parse.
     */
    private void startBulkParsing(boolean isInit) {
        Utils.LOG("startBulkParsing", "isInit:" + isInit);
        isLoading = true;
        bulkExecutor = RepositoryHolder.getInstance(getApplicationContext()).getBulkExecutor();
        // Replaces any previous callback on the shared executor with this activity.
        bulkExecutor.setCallback(this);
        bulkExecutor.start(isInit);
    }

    @Override
    public void changeStatusBarColor(String color) {
        // Same as setStatusBarColor, except that a bad color string is ignored without printing
        // anything.
        Utils.LOG("changeStatusBarColor", "color:" + color);
        try {
            getWindow().setStatusBarColor(Color.parseColor(color));
        } catch (Exception e) {

        }
    }

    /**
     * 루비노 페이지 로딩 성공 시
     */
    @Override
    public void onPageLoaded() {
        // The flag is written on the main thread, where onBackPressed reads it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPageLoaded = true;
            }
        });
    }

    /**
     * 루비노 URL 로딩
     *
     * @param path 시작점 지정 할 때 사용
     */
    private void loadUrl(String path) {
        Utils.LOG("loadUrl", "path:" + path);
        // This does nothing if the web view is gone or a bulk parse is running.
        if (webview == null || isLoading) {
            return;
        }
        isPageLoaded = false;

        if (path == null) {
            path = "";
        }
        webUrl = prefManager.loadStringValue("GALVENO_VISUAL_WEB_URL", "");
        if (TextUtils.isEmpty(webUrl)) {
            Utils.LOG("finish","TextUtils.isEmpty(webUrl)");
            finish();
            return;
        }
        // Example: if getBaseUrl yields B and path is "card", B + "card" is loaded. A null path
        // adds nothing.
        baseUrl = WebViewHelper.getBaseUrl(webUrl);
        Utils.LOG("loadUrl", "수행시간: " + ((System.currentTimeMillis() - startTime) / 1000) + "초, "
                + "url:" + baseUrl);
        webview.loadUrl(baseUrl + path);
    }

    /**
     * 현재 루비노의 데이터가 최신이 아닌 경우 발생하는 에러
     */
    @Override
    public void onSyncError() {
        if (webview != null) {
            // Delayed by 200 ms. The second null check covers a destroy that happens during the
            // delay, because destroyInstances sets webview to null.
            webview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webview != null) {
                        webview.loadUrl("javascript:window.onSyncError();");
                    }
                }
            }, 200);
        }
    }

    /**
     * 분석 완료 시 Callback
     *
     * @param isSuccess    성공 여부
     * @param shouldReload 루비노 리로드가 필요한 경우
     */
    @Override
    public void onBulkFinish(boolean isSuccess, boolean shouldReload) {
        // isLoading is cleared first so that startVisual, which may lead to loadUrl, can load
        // again.
        isLoading = false;
        Utils.LOG("BulkHandler", "onBulkFinish");
        AnalysisServiceImpl.shouldRefresh = true;
        if (repository != null) {
            // saveBulk runs before startVisual, which asks shouldBulk again to choose between
            // another bulk parse and migration.
            repository.saveBulk();
        }

        if (webview != null && shouldReload) {
            startVisual();
        }

        // completion is called at most once and then cleared. Because exportExcel and restore
        // share this field, a later call overwrites a pending one; onBulkFinish delivers a
        // restore's, exportExcel an export's.
        if (completion != null) {
            completion.onDataLoaded(isSuccess);
            completion = null;
        }
    }

    /**
     * 로딩 페이지 로딩
     */
    @Override
    public void loadProgressUrl(Constants.ProgressType progressType) {
        Utils.LOG("loadProgressUrl", "progressType:" + progressType);
        if (webview != null) {

            isPageLoaded = false;
            // The progress URL is built from preferences and the type, then stored in baseUrl.
            baseUrl = WebViewHelper.getProgressUrl(prefManager, progressType);

            webview.loadUrl(baseUrl);
        }
    }

    /**
     * 카드 정보 분석 진행률
     *
     * @param now   진행량
     * @param total 총량
     */
    @Override
    public void onProgress(int now, int total) {
        if (webview != null) {
            // Forwards executor progress the same way migration progress is forwarded, as
            // window.onProgress(now,total).
            webview.loadUrl("javascript:window.onProgress(" + now + "," + total + ");");
        }
    }

    /**
     * 에러 페이지 로딩
     */
    private void loadErrorUrl() {
        // No URL is loaded here. It shows the native error view and disables pull-to-refresh over
        // it.
        Utils.LOG("loadErrorUrl", "start");
        isPageLoaded = false;

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            // The current notification state is re-read when the user comes back and is sent as
            // JSON. A JSONException is silently dropped.
            boolean isEnabled = Utils.isNotiEnabled(getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isNotiEnabled", isEnabled);
                String json = jsonObject.toString();
                if (systemInterface != null) {
                    systemInterface.onNotiCallback(json);
                }
            } catch (JSONException e) {

            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            startVisual();
        }
    }

    @Override
    public void onBackPressed() {
        Utils.LOG("onBackPressed","start");
        try {
            // The page gets to handle back only once it has reported itself loaded through
            // onPageLoaded. Before that, or if the handler throws, the normal back behaviour
            // closes the screen.
            if (isPageLoaded && uiInterface != null) {
                uiInterface.onFinish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        // Each resume after the first reloads the page, so it reflects anything that changed while
        // the screen was hidden.
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
        if (!isActivityFirst) {
            if (webview != null) {
                webview.reload();
            }
        }
        if (isActivityFirst) {
            isActivityFirst = false;
        }
        // Paired with the unregister in onPause, so transaction broadcasts reach the page only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(transactionReceiver, new IntentFilter(ACTION_BROADCAST_TRANSACTION));
        if (repository != null) {
            repository.setVisualActive(true);
        }

        // A 0, 0 transition removes the enter and exit animation.
        overridePendingTransition(0, 0);
    }


    /**
     * 팝업창
     */
    private void showPopup() {
        // The dialog cannot be cancelled. Both buttons finish the activity, and the settings
        // button first opens this app's details page.
        Utils.LOG("showPopup", "start");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                goToAppSetting();
                                dialog.cancel();
                                Utils.LOG("showPopup setting", "finish");
                                finish();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.LOG("showPopup cancel", "finish");
                                finish();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 권한 관련 앱 설정 페이지로 이동
     */
    public void goToAppSetting() {
        Utils.LOG("goToAppSetting", "start");
        // The "package:" URI targets this app's details page. NEW_TASK and EXCLUDE_FROM_RECENTS
        // open it as a separate task that stays out of recents.
        Uri packageUri = Uri.parse("package:" + getApplicationContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
        }
        Utils.LOG("onPause", "start");
        // Unregistered here because it is registered again on every onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transactionReceiver);
        if (repository != null) {
            repository.setVisualActive(false);
        }

        overridePendingTransition(0, 0);
    }



    @Override
    public void onCalendar(String date, String callback) {
        Utils.LOG("onCalendar", "date" + date + "callback" + callback);
        // Forwards the date and the name of the page callback to the UI bridge.
        uiInterface.onCalendar(date, callback);
    }

    @Override
    public void onScrollChanged(int pos) {

    }


    @Override
    public void setRefreshEnabled(final boolean enabled) {
        // Posted to the view so the page can call this from a non-main thread.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setEnabled(enabled);
            }
        });
    }


    @Override
    public void reload() {
        if (webview != null) {
            // Posted so the reload runs on the UI thread regardless of which thread calls this.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.reload();
                }
            });
        }
    }

    @Override
    public void retry() {
        if (webview != null) {
            // Loads the URL stored by the last onReceivedError; the retry button also calls this.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(mFailingUrl);
                }
            });
        }
    }

    /**
     * Request code that links requestPermissions, the AfterPermissionGranted annotation and the
     * onPermissionsGranted check.
     */
    public static final int STORAGE = 1;
    public Completion<Boolean> completion;

    @Override
    public void exportExcel(Completion<Boolean> completion) {
        // The completion is stored first, so the permission path can deliver it after a grant.
        this.completion = completion;
        exportExcel();
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void restore(Completion<Boolean> completion) {
        this.completion = completion;
        startBulkParsing(false);
    }

    /**
     * The annotation ties this method to the STORAGE request code.
     */
    @AfterPermissionGranted(STORAGE)
    public void exportExcel() {
        // When the storage permission is held, the pending completion gets true (once), so the
        // caller runs the export.
        if (!PermissionUtil.hasPermissions(this, PermissionUtil.PERMISSIONS_STORAGE)) {
            // With no permission, only the request is made. The completion stays pending until a
            // grant runs this method again.
            PermissionUtil.requestPermissions(this, STORAGE, PermissionUtil.PERMISSIONS_STORAGE);
        } else if (completion != null) {
            completion.onDataLoaded(true);
            completion = null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

        // Runs the export check again. The permission is now held, so the pending completion gets
        // true.
        if (requestCode == STORAGE) {
            exportExcel();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only a toast is shown; the stored completion is not called here.
        Toast.makeText(getApplicationContext(), "엑셀 파일 내보내기를 위해 외부 저장소에 대한 권한이 필요합니다. 권한이 없는 경우 엑셀 파일 내보내기 사용이 불가합니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Android 권한
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    /**
     * Requires a non-empty access token. If it is missing, AuthException is thrown before any
     * intent is built. The screen is started for a result with request code 512, and the flags
     * bring an existing instance to the front instead of stacking a new one.
     */
    public static void startActivity(Activity activity, String path) throws AuthException {
        SecretKeyManager secretKeyManager = SecretKeyManager.getInstance(activity);
        String accessToken = secretKeyManager.getKey("GALVENO_VISUAL_ACCESS_TOKEN");
        if (TextUtils.isEmpty(accessToken)) {
            throw new AuthException("Need to sign up");
        }

        Intent intent = new Intent(activity, VisualWebActivity.class);
        intent.putExtra(ARG_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, VISUAL_REQUEST_CODE);
    }

    /**
     * Same token check as the Activity overload. NEW_TASK is added because a non-activity context
     * can only start an activity in a new task, and no result is returned.
     */
    public static void startActivity(Context context, String path) throws AuthException {

        SecretKeyManager secretKeyManager = SecretKeyManager.getInstance(context);
        String accessToken = secretKeyManager.getKey("GALVENO_VISUAL_ACCESS_TOKEN");
        if (TextUtils.isEmpty(accessToken)) {
            throw new AuthException("Need to sign up");
        }

        Intent intent = new Intent(context, VisualWebActivity.class);
        intent.putExtra(ARG_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Utils.LOG("onRestoreInstanceState","" );
        try {
            if (PermissionUtil.hasPermissions(this, PermissionUtil.PERMISSIONS_SMS)) {
                Utils.LOG("onRestoreInstanceState","finish" );
                finish();
            } else {
                showPopup();
            }
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            Utils.LOG("onRestoreInstanceState","exception" + e.toString());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Utils.LOG("onConfigurationChanged","" );
        super.onConfigurationChanged(newConfig);
        Utils.LOG("onConfigurationChanged","finish" );
        finish();
    }

    @Override
    protected void onDestroy() {
        Utils.LOG("onDestroy","" );
        // The web view is torn down first, because destroyInstances sets webview to null.
        destroyWebView();

        destroyInstances();

        super.onDestroy();
        Utils.fixInputMethod(getApplicationContext());
    }


    /**
     * JavaScript is disabled and the six bridge names are removed before destroy, so no script can
     * reach the bridge objects during teardown.
     */
    private void destroyWebView() {
        if (webview != null) {
            webview.removeAllViews();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.removeJavascriptInterface("visualError");
            webview.removeJavascriptInterface("visualRepo");
            webview.removeJavascriptInterface("visualUI");
            webview.removeJavascriptInterface("visualSystem");
            webview.removeJavascriptInterface("visualLog");
            webview.removeJavascriptInterface("visualAction");
            webview.destroy();
        }
    }

    private void destroyInstances() {

        // The executor callback and the sync service are cleared so that later events do not reach
        // this destroyed activity.
        SyncHolder.getInstance().setSyncService(null);
        if (bulkExecutor != null) {
            bulkExecutor.setCallback(null);
        }
        alarmManager = null;
        repoInterface = null;
        uiInterface = null;
        systemInterface = null;
        errorInterface = null;
        logInterface = null;
        actionInterface = null;
        swipeRefreshLayout = null;
        errorView = null;
        prefManager = null;
        webContainer = null;
        adContainer = null;
        bottomDialog = null;
        webview = null;
    }
}
