package com.galveno.visual_third.model.api;

import java.io.Serializable;

/**
 * 사용자 정보: year of birth and gender ("male"/"female"), sent after sign-up.
 */
public class UserInfoRequest implements Serializable {
    private int birth;
    private String gender;

    public UserInfoRequest(int birth, String gender) {
        this.birth = birth;
        this.gender = gender;
    }
}
