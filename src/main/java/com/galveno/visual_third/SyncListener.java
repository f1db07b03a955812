package com.galveno.visual_third;

import com.galveno.visual_third.model.parser.SyncData;

/** Answer of SyncService.getSyncData; either method may be called on any thread. */
public interface SyncListener {
    void onSuccess(SyncData syncData);

    void onError();
}
