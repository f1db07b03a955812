/*
 * Answers the page's visualSystem calls about the device and about notification-listener access.
 * The version getters and the two checks return their values straight to the JavaScript caller.
 * The two notification methods store the page's callback name in callbackNoti and then open a
 * confirmation dialog or the system's listener settings. When the screen later calls
 * onNotiCallback, loadJs uses the stored name to pass its JSON back to the page. startNotiListener
 * leads into goNotiSettings, so both paths reach the same settings screen and share one stored
 * callback.
 */
package com.galveno.visual_third.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.Validator;

/**
 * visualSystem: device facts and the notification-listener access. goNotiSettings and
 * startNotiListener take the page's callback name; the screen answers it through onNotiCallback
 * when it comes back from the settings.
 */
public class SystemImpl extends BaseImpl implements VisualInterface.System {

    /**
     * Page function for the next onNotiCallback. Each goNotiSettings or startNotiListener call
     * replaces it, so only the most recent request gets the answer.
     */
    private String callbackNoti;
    /**
     * Kept in a field so the dialog's own button can dismiss it after the settings screen is
     * started.
     */
    private AlertDialog notiDialog;

    public SystemImpl(ActivityCallback cb, WebView webView, VisualInterface.Error errorInterface) {
        super(cb, webView, errorInterface);
    }

    @JavascriptInterface
    @Override
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    @Override
    public int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    @Override
    public boolean isNetworkConnected() {
        // Any exception while querying the connectivity service reports true, meaning connected,
        // rather than offline.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) cb.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @JavascriptInterface
    @Override
    public boolean isNotiEnabled() {
        try {
            return Utils.isNotiEnabled(cb.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from the check reports access as not granted.
            return false;
        }
    }

    @JavascriptInterface
    @Override
    public void goNotiSettings(final String callback) {
        final String funcName = "goNotiSettings";
        try {
            Validator.isStr(callback, 100);
            // Stored before the settings screen is started, so the name is kept even when the
            // launch below fails with ActivityNotFoundException.
            callbackNoti = callback;
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // The request code is how the screen tells the return from these settings apart,
                // so it can answer through onNotiCallback.
                cb.getActivity().startActivityForResult(intent, VisualWebActivity.NOTIFICATION_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                onError(funcName, e.toString());
            }
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void startNotiListener(final String callback) {
        final String funcName = "startNotiListener";
        try {
            Validator.isStr(callback, 100);
            callbackNoti = callback;
            // JavascriptInterface calls arrive on the WebView's background thread, so the dialog
            // is built on the UI thread. A callback name that fails validation reaches onError
            // before anything is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cb.getActivity());
                    builder.setTitle("지금부터 알림을 가계부에 기록합니다.");
                    builder.setPositiveButton("다음", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Validates and stores the same callback again, then launches the
                            // settings. The dialog is dismissed only after that launch.
                            goNotiSettings(callback);
                            if (notiDialog != null) {
                                notiDialog.dismiss();
                            }
                        }
                    });
                    notiDialog = builder.create();
                    notiDialog.show();
                }
            });
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            onError(funcName, e.toString());
        }
    }

    @Override
    public void onNotiCallback(String json) {
        loadJs(callbackNoti, json);
    }
}
