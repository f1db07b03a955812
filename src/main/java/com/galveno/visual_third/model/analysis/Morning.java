package com.galveno.visual_third.model.analysis;

import java.util.ArrayList;

/**
 * The morning (07:00 to 10:00) spending of one medium category and the ids behind it.
 */
public class Morning {
    private double sum;
    private ArrayList<Integer> ids;

    public Morning(double sum, ArrayList<Integer> ids) {
        this.sum = sum;
        this.ids = ids;
    }

    public double getSum() {
        return sum;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }
}
