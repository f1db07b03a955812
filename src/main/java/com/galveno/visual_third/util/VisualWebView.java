/*
 * Subclasses WebView only to change the keyboard connection: each constructor passes straight to
 * the parent, and onCreateInputConnection replaces the connection for one exact input type.
 */
package com.galveno.visual_third.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class VisualWebView extends WebView {
    public VisualWebView(Context context) {
        super(context);
    }

    public VisualWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VisualWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VisualWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Runs the parent first so outAttrs is already filled in before its type is read; a null from
     * the parent is returned unchanged.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The match below is exact equality, so any other type, including one with extra flag
        // bits, keeps the parent's connection.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Swaps this numeric input type for a plain connection with a signed number type
        if (connection != null && 24578 == outAttrs.inputType) {
            // The false argument asks for a connection that is not a full editor; the type change
            // is written into the same outAttrs object the caller passed in.
            connection = new BaseInputConnection(this, false);
            outAttrs.inputType = 4098;
        }
        return connection;
    }
}
