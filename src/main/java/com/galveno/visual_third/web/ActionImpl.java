/*
 * Implements the visualAction bridge for work that needs the activity or runs long. exportExcel
 * and restore first hop to the UI thread and ask the screen, through ActivityCallback, to do its
 * part. The screen answers through a Completion; for exportExcel, ExcelManager then writes the
 * file. requestSmsRecognition parses the request and runs the SMS parser on a networkIO thread.
 * Every answer goes back through BaseImpl.callback. Because no Error bridge is passed in, failures
 * go to window.onError.
 */
package com.galveno.visual_third.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.manager.ExcelManager;
import com.galveno.visual_third.model.js.SmsRecognitionRequest;
import com.galveno.visual_third.parser.loader.SmsManager;
import com.galveno.visual_third.sms.domain.dto.SMSResponse;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.Validator;

import java.io.File;

/**
 * visualAction: jobs that need the screen or run long. exportExcel and restore take the page's
 * callback name; requestSmsRecognition takes a SmsRecognitionRequest.
 */
public class ActionImpl extends BaseImpl implements VisualInterface.Action {

    /**
     * This class gets its own executors instance; it is used only by requestSmsRecognition.
     */
    private final AppExecutors appExecutors = new AppExecutors();

    public ActionImpl(ActivityCallback cb, WebView webView) {
        super(cb, webView, null);
    }

    /** Once the screen holds the storage permission, writes the workbook and answers its path. */
    @JavascriptInterface
    @Override
    public void exportExcel(final String callback) {
        try {
            // The callback name must be 1 to 100 characters. A rejected name is reported through
            // onError and nothing is asked of the screen.
            Validator.isStr(callback, 100);
            // The screen's permission request and its dialog must start on the UI thread, while
            // bridge calls arrive on a WebView background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.exportExcel(new Completion<Boolean>() {
                        @Override
                        public void onDataLoaded(Boolean granted) {
                            if (!granted) {
                                onError("exportExcel", "no permission");
                                return;
                            }
                            ExcelManager.getInstance(cb.getContext()).export(new ExcelManager.Callback() {
                                @Override
                                public void onCompleted(File file) {
                                    // ExcelManager reports failure as a null file.
                                    if (file == null) {
                                        onError("exportExcel", "export failed");
                                    } else {
                                        // The path is encoded as a JSON string by Gson, so the
                                        // page receives a quoted path inside the single-quoted
                                        // argument.
                                        callback(callback, file.getAbsolutePath());
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            // This catches only errors raised before the work is posted, such as the callback
            // check. Later failures are reported by the onError calls inside.
            onError("exportExcel", e.toString());
        }
    }

    /** Restores from the host's SyncService through the screen and answers whether it worked. */
    @JavascriptInterface
    @Override
    public void restore(final String callback) {
        try {
            Validator.isStr(callback, 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.restore(new Completion<Boolean>() {
                        @Override
                        public void onDataLoaded(Boolean isSuccess) {
                            // The Boolean is sent as JSON, so the page receives 'true' or 'false'.
                            callback(callback, isSuccess);
                        }
                    });
                }
            });
        } catch (Exception e) {
            onError("restore", e.toString());
        }
    }

    /** Answers the SMSResponse, or calls the page function with nothing when no rule matched. */
    @JavascriptInterface
    @Override
    public void requestSmsRecognition(String json) {
        try {
            final SmsRecognitionRequest request = Utils.fromJson(json, SmsRecognitionRequest.class);
            // checkParams throws for missing or invalid fields, and that failure lands in the
            // catch below before any parsing starts.
            request.checkParams();
            // SMS parsing runs off the bridge thread. The callback can be sent from this executor
            // because loadJs posts to the web view.
            appExecutors.networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    SMSResponse response = SmsManager.INSTANCE.parsing(cb.getContext(), request.toSMSRequest());
                    callback(request.getCallbackJS(), response);
                }
            });
        } catch (Exception e) {
            onError("requestSmsRecognition", e.toString());
        }
    }
}
