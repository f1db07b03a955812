package com.galveno.visual_third.model.api;

import java.io.Serializable;

/**
 * 광고 정보: whether ads are shown and the current ad version.
 */
public class AdInfoResponse implements Serializable {
    private int version;
    private boolean show;

    public boolean shouldShowAd() {
        return show;
    }

    public int getVersion() {
        return version;
    }
}
