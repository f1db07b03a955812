package com.galveno.visual_third.parser.executor;

import com.galveno.visual_third.Constants;

/** What the bulk parse reports to the screen; every call arrives on the main thread. */
public interface BulkCallback {
    void onProgress(int now, int total);

    void onBulkFinish(boolean isSuccess, boolean shouldReload);

    void onSyncError();

    void loadProgressUrl(Constants.ProgressType progressType);

    void changeStatusBarColor(String color);
}
