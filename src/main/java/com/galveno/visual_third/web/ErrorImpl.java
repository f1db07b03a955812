/*
 * Implements the visualError bridge: it logs each error and passes it on to window.onError.
 */
package com.galveno.visual_third.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.util.Utils;

/** visualError: errors of the page and of the other bridges, answered through window.onError. */
public class ErrorImpl extends BaseImpl implements VisualInterface.Error {

    public ErrorImpl(ActivityCallback cb, WebView webView) {
        super(cb, webView, null);
    }

    @JavascriptInterface
    @Override
    public void onError(String message, String stackTrace) {
        Utils.LOG("onError", message + " " + stackTrace);
        // The two arguments become the Error's fields. Other bridges fill those same fields with a
        // function name and a message.
        callback(ERROR_CALLBACK, new com.galveno.visual_third.model.js.Error(message, stackTrace));
    }
}
