package com.galveno.visual_third;

/** Implemented by the host app to hear of new transactions and of the sign-out (main thread). */
public interface VisualCallback {
    void onTransactionReceived();

    void onSignOut();
}
