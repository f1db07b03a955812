package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

import lombok.Getter;

/** A date picker: the day shown first ("yyyyMMdd", today when empty) and the page function for the answer. */
@Getter
public class DateRequest implements Serializable {
    private String date;
    private String callbackJS;

    public void checkParams() throws ParameterException {
        Validator.isStr(callbackJS, 100);
    }
}
