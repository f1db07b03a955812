package com.galveno.visual_third.model.js;

import java.io.Serializable;

/** The error the page receives through window.onError: the bridge method and the message. */
public class Error implements Serializable {
    private String funcName;
    private String msg;

    public Error(String funcName, String msg) {
        this.funcName = funcName;
        this.msg = msg;
    }
}
