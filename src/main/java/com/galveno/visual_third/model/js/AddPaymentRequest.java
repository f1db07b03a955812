package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

import lombok.Getter;

/** A payment (card) the user adds by hand; type and subType are the card type codes. */
@Getter
public class AddPaymentRequest implements Serializable {
    private String name;
    private int type;
    private int subType;
    private String callbackJS;

    public void checkParams() throws ParameterException {
        Validator.isStr(name, 100);
        Validator.isStr(callbackJS, 100);
    }
}
