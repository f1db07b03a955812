package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

/** The user's edit of transaction tranId; isAll applies the category to every transaction of the keyword. */
public class UpdateTransactionRequest extends InsertTransactionRequest {
    private int tranId;
    private boolean isAll;

    public int getTranId() {
        return tranId;
    }

    public boolean isAll() {
        return isAll;
    }

    @Override
    public void checkParams() throws ParameterException {
        if (tranId <= 0)
            throw new ParameterException("tranId " + tranId);
        Validator.isStr(callbackJS, 100);
    }
}
