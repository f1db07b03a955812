package com.galveno.visual_third.model.api;

import android.text.TextUtils;

import com.galveno.visual_third.exception.ParameterException;

import java.io.Serializable;

/**
 * 가입 요청: the host's user id and the advertising id.
 */
public class UserRequest implements Serializable {
    private String uid;
    private String adId;

    public UserRequest(String uid, String adId) throws ParameterException {
        if (TextUtils.isEmpty(uid)) throw new ParameterException("uid is empty");
        this.uid = uid;
        this.adId = adId;
    }
}
