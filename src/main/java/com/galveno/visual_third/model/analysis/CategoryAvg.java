package com.galveno.visual_third.model.analysis;

/**
 * The three-month total of one large category, summed month by month.
 */
public class CategoryAvg {
    private String name;
    private double sum;

    public CategoryAvg(String name) {
        this.name = name;
    }

    public void addSum(double sum) {
        this.sum += sum;
    }

    public double getSum() {
        return sum;
    }

    public String getName() {
        return name;
    }
}
