package com.galveno.visual_third.parser;

import com.galveno.visual_third.SyncService;

/** Keeps the host's SyncService for the bulk parse (null when none is registered). */
public class SyncHolder {
    private static SyncHolder mInstance;

    private SyncService syncService;

    public static SyncHolder getInstance() {
        synchronized (SyncHolder.class) {
            if (mInstance == null) {
                mInstance = new SyncHolder();
            }
        }
        return mInstance;
    }

    public SyncService getSyncService() {
        return syncService;
    }

    public void setSyncService(SyncService syncService) {
        this.syncService = syncService;
    }
}
