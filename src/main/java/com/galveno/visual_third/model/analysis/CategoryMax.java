package com.galveno.visual_third.model.analysis;

/**
 * The keyword (merchant) with the largest spending inside one large category.
 */
public class CategoryMax {
    private String keyword;
    private double sum;

    public CategoryMax(String keyword, double sum) {
        this.keyword = keyword;
        this.sum = sum;
    }

    public String getKeyword() {
        return keyword;
    }

    public double getSum() {
        return sum;
    }
}
