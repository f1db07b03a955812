package com.galveno.visual_third.util;

import android.text.TextUtils;

import com.galveno.visual_third.exception.ParameterException;

/** Checks of the values the page hands to the bridges. */
public class Validator {

    /** Rejects a null or empty string and one longer than maxLen. */
    public static void isStr(String value, int maxLen) throws ParameterException {
        if (TextUtils.isEmpty(value) || value.length() > maxLen) {
            throw new ParameterException("invalid string: " + value);
        }
    }
}
