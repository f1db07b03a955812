package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;

import java.io.Serializable;

/** What a loaded page tells the screen: whether pull-to-refresh is on. */
public class PageInfoRequest implements Serializable {
    private Boolean shouldRefresh;

    public boolean shouldRefresh() {
        return shouldRefresh;
    }

    public void checkParams() throws ParameterException {
        if (shouldRefresh == null) {
            throw new ParameterException("shouldRefresh is missing");
        }
    }
}
