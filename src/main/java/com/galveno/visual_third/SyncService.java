package com.galveno.visual_third;

/**
 * The host app's backup source, registered through VisualService.setSyncService. The bulk parse
 * asks it for the saved transactions before reading the inbox, and tells it the outcome on the
 * main thread.
 */
public interface SyncService {
    void getSyncData(SyncListener listener);

    void onResult(boolean isSuccess);
}
