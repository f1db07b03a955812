package com.galveno.visual_third.manager.migration;

/** Progress of Migration.card; every call arrives on the main thread. */
public interface MigrationCallback {
    void onStart();

    void onProgress(int current, int total);

    void onCompleted();
}
