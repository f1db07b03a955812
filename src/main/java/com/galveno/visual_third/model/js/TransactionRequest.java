/*
 * Holds the page's query for a month window of transactions; the field initializers give the
 * defaults, so any instance keeps hasStartDay true, startDay 1 and both type filters at -1 unless
 * something changes them. Only startDay has a setter, so it is the one value that can be adjusted
 * after construction.
 */
package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

/**
 * The page's request for the transactions of a month (and `before` months back). dwType and
 * exceptType are -1 for "any". With hasStartDay the months start on the user's start day.
 */
public class TransactionRequest implements Serializable {
    private int year;
    private int month;
    private int before;
    private boolean hasStartDay = true;
    private int startDay = 1;
    private int dwType = -1;
    private int exceptType = -1;
    private String callbackJS;

    public TransactionRequest() {
    }

    /**
     * Sets just the month window and callback; the start-day and type filters keep their initial
     * values (start day 1, both filters -1).
     */
    public TransactionRequest(int year, int month, int before, String callbackJS) {
        this.year = year;
        this.month = month;
        this.before = before;
        this.callbackJS = callbackJS;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getBefore() {
        return before;
    }

    public boolean hasStartDay() {
        return hasStartDay;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getDwType() {
        return dwType;
    }

    public int getExceptType() {
        return exceptType;
    }

    public String getCallbackJS() {
        return callbackJS;
    }

    /**
     * Only the callback name goes through Validator; year, month and before are not checked, so a
     * month of 0 or 13 reaches the caller as given.
     */
    public void checkParams() throws ParameterException {
        Validator.isStr(callbackJS, 100);
    }
}
