/*
 * Shows a WebView page after a one-time bulk parse, and launches only when a user id has been
 * saved in preferences. onCreate either starts the parse on a background thread or loads the
 * stored page URL straight away. The worker thread talks to the UI only through the handler. It
 * asks for a progress dialog, reports progress, and finally sends FINISH or ERROR, which dismisses
 * the dialog and loads the page. Preferences hold the shared state: the user id, the bulk-executed
 * flag and the page URL.
 */
package com.galveno.visual_third.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.galveno.visual_third.R;
import com.galveno.visual_third.exception.AuthException;
import com.galveno.visual_third.manager.PrefManager;

import galveno.parser.core.ParserService;
import galveno.parser.util.LogUtil;

public class VisualWebActivity extends AppCompatActivity {
    public static final String TAG = VisualServiceImpl.class.getSimpleName();
    /**
     * Message codes for the handler; FINISH and ERROR, like any code other than PROGRESS and
     * SHOW_PROGRESS_BAR, take its default branch.
     */
    public static final int FINISH = 0;
    public static final int PROGRESS = 1;
    public static final int SHOW_PROGRESS_BAR = 2;
    public static final int ERROR = 3;
    public static final String ARG_PATH = "ARG_PATH";
    private WebView webview;
    private PrefManager prefManager;
    private ProgressDialogFragment progressDialog;
    /**
     * Comes from the ARG_PATH extra and is used as the fallback URL when no GALVENO_WEB_URL is
     * stored.
     */
    private String path;
    private BulkLoader bulkLoader;

    /**
     * Launching requires a stored non-empty GALVENO_UID; without it an AuthException is thrown and
     * no activity starts.
     */
    public static void startActivity(Context context, String path) throws AuthException {
        // The empty default means a missing id is treated the same as an empty one.
        String uid = PrefManager.getInstance(context).loadStringValue("GALVENO_UID", "");
        if (TextUtils.isEmpty(uid)) {
            throw new AuthException("Need to sign up");
        }
        Intent intent = new Intent(context, VisualWebActivity.class);
        intent.putExtra(ARG_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            prefManager = PrefManager.getInstance(getApplicationContext());
            path = this.getIntent().getStringExtra(ARG_PATH);
            setContentView(R.layout.activity_visual_web);

            webview = (WebView) findViewById(R.id.visual_web_view);
            // Page scripts reach WebAppInterface under the name "visual" once JavaScript is
            // enabled.
            webview.addJavascriptInterface(new WebAppInterface(this, webview, new BottomDialog(this)), "visual");
            webview.getSettings().setJavaScriptEnabled(true);

            // The bulk parse runs until it has finished once: the flag is set on FINISH, so a
            // failed parse (ERROR) runs again at the next open. A screen recreated from saved
            // state (a rotation) starts no second parse beside the running one.
            boolean bulkExecuted = prefManager.isEnabled("GALVENO_BULK_EXECUTED", false);
            if (!bulkExecuted && savedInstanceState == null) {
                LogUtil.LOGI(TAG, "벌크 파싱 진행", ParserService.mIsDebug);
                startBulkParsing();
            } else {
                String url = prefManager.loadStringValue("GALVENO_WEB_URL", "" + path);
                webview.loadUrl(url);
            }
        } catch (Exception e) {
            // Any failure during setup closes the screen rather than leaving it half built.
            finish();
        }
    }


    /**
     * Built during field initialization on the main thread, so messages posted by the parse thread
     * are handled on the UI thread, where the dialog and WebView may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VisualWebActivity.PROGRESS: {
                    // Progress that arrives before the dialog is attached is dropped.
                    if (progressDialog != null && progressDialog.isAdded()) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            progressDialog.setProgressValue(bundle.getInt("now"), bundle.getInt("total"), bundle.getInt("percent"));
                        }
                    }
                    break;
                }

                case VisualWebActivity.SHOW_PROGRESS_BAR: {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogFragment.newInstance();
                        // The dialog cannot be cancelled, so the user cannot leave it while
                        // parsing runs.
                        progressDialog.setCancelable(false);
                    }
                    try {
                        // Keeps a repeated show request from adding the same fragment a second
                        // time.
                        if (!progressDialog.isAdded()) {
                            FragmentManager fm = getSupportFragmentManager();
                            progressDialog.show(fm, ProgressDialogFragment.TAG);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // FINISH and ERROR both end the bulk parsing and load the web page; only FINISH
                // marks it executed
                default: {
                    if (msg.what == FINISH) prefManager.saveBoolean("GALVENO_BULK_EXECUTED", true);
                    if (progressDialog != null && progressDialog.isAdded()) {
                        // the screen may have saved its state while parsing ran in the background
                        progressDialog.dismissAllowingStateLoss();
                    }
                    // webview stays null if onCreate failed before finding the view.
                    if (webview != null) {
                        // The URL is read when the message arrives, not taken from onCreate.
                        String url = PrefManager.getInstance(getApplicationContext()).loadStringValue("GALVENO_WEB_URL", "" + path);
                        webview.loadUrl(url);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run too, and that method does
            // nothing here.
            return false;
        }
    });

    /**
     * Runs the parse off the UI thread; progress and completion come back only through handler.
     */
    private void startBulkParsing() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.LOGI(TAG, "startBulkParsing start", ParserService.mIsDebug);
                    // The callback sends FINISH whatever isError holds. ERROR is sent only when an
                    // exception leaves the constructor or doParsing.
                    bulkLoader = new BulkLoader(VisualWebActivity.this, handler, new BulkLoader.OnSmsLoadFinished() {
                        @Override
                        public void onFinished(boolean isError) {
                            try {
                                if (handler != null) {
                                    handler.sendEmptyMessage(FINISH);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    LogUtil.LOGI(TAG, "2. 프로그레스 다이얼로그 show", ParserService.mIsDebug);
                    // Sent before doParsing, so the show request is queued ahead of any progress
                    // message from the loader.
                    handler.sendEmptyMessage(SHOW_PROGRESS_BAR);
                    LogUtil.LOGI(TAG, "3. 지난 6개월 문자 파싱 시작", ParserService.mIsDebug);
                    bulkLoader.doParsing();
                } catch (Exception e) {
                    handler.sendEmptyMessage(ERROR);
                }
            }
        });
        thread.start();
    }
}
