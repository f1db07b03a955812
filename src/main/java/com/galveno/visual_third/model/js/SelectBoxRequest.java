package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Getter;

/** The options of a select box and the page function that receives the chosen one. */
@Getter
public class SelectBoxRequest implements Serializable {
    private ArrayList<SelectBoxInfo> data;
    private String dataCallbackJS;

    public void checkParams() throws ParameterException {
        Validator.isStr(dataCallbackJS, 100);
        if (Utils.isEmpty(data)) {
            throw new ParameterException("data is empty");
        }
    }
}
