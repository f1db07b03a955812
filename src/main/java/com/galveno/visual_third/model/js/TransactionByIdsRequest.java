/*
 * Carries transaction ids and the name of a page function to answer, and checkParams must accept
 * the request before the ids are used.
 */
package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;

/** The page's request for (or deletion of) the transactions with these ids. */
public class TransactionByIdsRequest implements Serializable {
    private ArrayList<Integer> tranIds;
    private String callbackJS;

    public ArrayList<Integer> getTranIds() {
        return tranIds;
    }

    public String getCallbackJS() {
        return callbackJS;
    }

    public void checkParams() throws ParameterException {
        // A null or empty id list fails first, so the callback name is checked only when there is
        // at least one id; duplicate or non-positive ids pass.
        if (tranIds == null || tranIds.isEmpty())
            throw new ParameterException("tranIds is empty");
        Validator.isStr(callbackJS, 100);
    }
}
