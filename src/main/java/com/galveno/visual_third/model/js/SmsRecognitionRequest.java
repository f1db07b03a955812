package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.sms.domain.dto.SMSRequest;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

import lombok.Getter;

/** A message the page asks the SDK to recognise, and the page function for the answer. */
@Getter
public class SmsRecognitionRequest implements Serializable {
    private String sender;
    private String msg;
    private String title;
    private long date;
    private String callbackJS;

    public void checkParams() throws ParameterException {
        Validator.isStr(callbackJS, 100);
        Validator.isStr(sender, 200);
        Validator.isStr(msg, 2000);
    }

    public SMSRequest toSMSRequest() {
        return new SMSRequest(sender, msg, title == null ? "" : title, date);
    }
}
