package com.galveno.visual_third.ui;

/** The sign-up result (main thread): 0 success, 1 server error, 2 network error, 3 already joined. */
public interface OnResultListener {
    void onResult(int resultCode, String msg);
}
