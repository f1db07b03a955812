/*
 * Implements the visualLog bridge: it parses the page's LogRequest JSON and hands it to
 * AnswerManager.
 */
package com.galveno.visual_third.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.manager.AnswerManager;
import com.galveno.visual_third.model.js.LogRequest;
import com.galveno.visual_third.util.Utils;

/** visualLog: the page's key metrics. */
public class LogImpl extends BaseImpl implements VisualInterface.Log {

    public LogImpl(ActivityCallback cb, WebView webView, VisualInterface.Error errorInterface) {
        super(cb, webView, errorInterface);
    }

    @JavascriptInterface
    @Override
    public void onKeyMetric(String logJson) {
        try {
            LogRequest logRequest = Utils.fromJson(logJson, LogRequest.class);
            AnswerManager.onKeyMetric(logRequest);
        } catch (Exception e) {
            // Malformed JSON or a failure inside AnswerManager is reported through the
            // errorInterface given at construction. The page gets no answer on success.
            onError("onKeyMetric", e.toString());
        }
    }
}
