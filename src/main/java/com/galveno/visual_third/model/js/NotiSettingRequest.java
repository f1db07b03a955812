package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

/**
 * A report notification setting from the page: key "daily", "weekly", "monthly" or "all";
 * isActive and hour are each applied when given.
 */
public class NotiSettingRequest implements Serializable {
    private String key;
    private Boolean isActive;
    private Integer hour;

    public String getKey() {
        return key;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Integer getHour() {
        return hour;
    }

    public void checkParams() throws ParameterException {
        Validator.isStr(key, 20);
    }
}
