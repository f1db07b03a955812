package com.galveno.visual_third.web;

import android.text.TextUtils;
import android.webkit.WebView;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.util.Utils;

import java.util.Locale;

/**
 * What the bridge objects share: answers to the page go out as
 * {@code javascript:window.<callback>('<escaped json>');} on the web view's thread.
 */
abstract class BaseImpl {
    static final String ERROR_CALLBACK = "onError";

    final ActivityCallback cb;
    final WebView webView;
    /** Null for the bridges built without one (visualError itself, visualAction). */
    final VisualInterface.Error errorInterface;

    BaseImpl(ActivityCallback cb, WebView webView, VisualInterface.Error errorInterface) {
        this.cb = cb;
        this.webView = webView;
        this.errorInterface = errorInterface;
    }

    void callback(final String callback, final Object object) {
        loadJs(callback, (object == null) ? "" : Utils.toJson(object));
    }

    /** Hands data that is already JSON (or plain text) to the page. */
    void loadJs(final String callback, final String json) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(getJs(callback, json));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onError(String funcName, String msg) {
        if (errorInterface != null) {
            errorInterface.onError(funcName, msg);
        } else {
            callback(ERROR_CALLBACK, new com.galveno.visual_third.model.js.Error(funcName, msg));
        }
    }

    void runOnUiThread(Runnable runnable) {
        cb.getActivity().runOnUiThread(runnable);
    }

    // Builds a "javascript:" URL calling window.<callback>, passing non-empty data as a quoted string argument
    static String getJs(String callback, String json) {
        if (!TextUtils.isEmpty(json)) {
            json = "'" + escapeJsString(json) + "'";
        }
        return "javascript:window." + callback + "(" + json + ");";
    }

    static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
