/*
 * Callback interface whose only method, onResume, takes no arguments and returns nothing.
 */
package com.galveno.visual_third.ui;

public interface OnStatusListener {
    public void onResume();
}
