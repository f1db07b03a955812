package com.galveno.visual_third.model.analysis;

/**
 * One entry of a ranked list: a title and its formatted value.
 */
public class TopN {
    private String title;
    private String subTitle;
    private String displayValue;

    public TopN(String title, String subTitle, String displayValue) {
        this.title = title;
        this.subTitle = subTitle;
        this.displayValue = displayValue;
    }

    public TopN(String title, String displayValue) {
        this(title, "", displayValue);
    }

    /** "1위 식비 (25%)" */
    public String getLargeValue(int rank) {
        return rank + "위 " + title + subTitle + " (" + displayValue + ")";
    }

    /** "버거킹 3번" */
    public String getCntValue() {
        return title + " " + displayValue;
    }
}
