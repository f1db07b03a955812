package com.galveno.visual_third;

/** The user's details the host gives at sign-up: year of birth and sex. */
public class VisualUserInfo {
    private final int birth;
    private final Constants.UserSex gender;

    public VisualUserInfo(int birth, Constants.UserSex gender) {
        this.birth = birth;
        this.gender = gender;
    }

    public int getBirth() {
        return birth;
    }

    public Constants.UserSex getGender() {
        return gender;
    }
}
