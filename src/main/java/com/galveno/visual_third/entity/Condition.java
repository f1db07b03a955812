package com.galveno.visual_third.entity;

/**
 * A CONDITIONS row: a card of content contentId is shown only when every one of its conditions
 * holds (AnalysisHelper.isSatisfied). funcKeys are comma-separated FunctionMap keys, funcType the
 * comparison and standard its left operand.
 */
public class Condition {
    private int contentId;
    private String funcKeys;
    private String funcType;
    private String standard;

    public Condition(int contentId, String funcKeys, String funcType, String standard) {
        this.contentId = contentId;
        this.funcKeys = funcKeys;
        this.funcType = funcType;
        this.standard = standard;
    }

    public int getContentId() {
        return contentId;
    }

    public String getFuncKeys() {
        return funcKeys;
    }

    public String getFuncType() {
        return funcType;
    }

    public String getStandard() {
        return standard;
    }
}
