/*
 * Carries a confirm box request from the page. checkParams must run before the buttons are used,
 * because it is the only place that ensures two are present.
 */
package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

/** A two-button confirm box: data[0] is the negative button, data[1] the positive one. */
@Getter
public class ConfirmBoxRequest implements Serializable {
    private String message;
    private List<Button> data;

    public void checkParams() throws ParameterException {
        // Fewer than two buttons fails, but more than two passes. Only data[0] and data[1] have a
        // set role.
        if (data == null || data.size() < 2) {
            throw new ParameterException("data needs two buttons");
        }
        // Every callbackJS, including any beyond the second, must pass Validator.isStr with limit
        // 100. message and buttonText are not checked.
        for (Button button : data) {
            Validator.isStr(button.callbackJS, 100);
        }
    }

    @Getter
    public static class Button implements Serializable {
        private String buttonText;
        private String callbackJS;
    }
}
