package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

import lombok.Getter;

/** A time picker: the time shown first ("HHmm", now when empty) and the page function for the answer. */
@Getter
public class TimeRequest implements Serializable {
    private String time;
    private String callbackJS;

    public void checkParams() throws ParameterException {
        Validator.isStr(callbackJS, 100);
    }
}
