package com.galveno.visual_third.model.js;

import java.io.Serializable;

/** A key metric: the name of the event. */
public class LogRequest implements Serializable {
    private String key;

    public LogRequest(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
