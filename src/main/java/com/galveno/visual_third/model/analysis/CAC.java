package com.galveno.visual_third.model.analysis;

/**
 * The spending of one of the food, cafe and alcohol categories ("CAC") in a month.
 */
public class CAC {
    private String name;
    private double sum;

    public CAC(String name, double sum) {
        this.name = name;
        this.sum = sum;
    }

    public String getName() {
        return name;
    }

    public double getSum() {
        return sum;
    }
}
