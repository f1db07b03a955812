package com.galveno.visual_third.entity;

/** One CATEGORIES row; cateCode is six digits LLMMSS (large, medium, small). */
public class Category {
    private final String code;
    private final String large;
    private final String medium;

    public Category(String code, String large, String medium) {
        this.code = code;
        this.large = large;
        this.medium = medium;
    }

    public String getCode() {
        return code;
    }

    /** The first two digits of the code. */
    public String getLargeCode() {
        return code.substring(0, 2);
    }

    /** The first four digits of the code. */
    public String getLargeMediumCode() {
        return code.substring(0, 4);
    }

    public String getLarge() {
        return large;
    }

    public String getMedium() {
        return medium;
    }
}
