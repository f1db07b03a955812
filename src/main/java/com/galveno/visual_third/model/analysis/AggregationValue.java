package com.galveno.visual_third.model.analysis;

import java.util.ArrayList;

/**
 * One group of AnalysisHelper.aggregate: the sum, count and average of its transactions, the ids
 * behind them and a title taken from the first transaction of the group.
 */
public class AggregationValue {
    private String key;
    private double sum;
    private int cnt;
    private double avg;
    private ArrayList<Integer> tranIds;
    private String title;

    public AggregationValue(String key, double sum, int cnt, double avg, ArrayList<Integer> tranIds) {
        this.key = key;
        this.sum = sum;
        this.cnt = cnt;
        this.avg = avg;
        this.tranIds = tranIds;
    }

    public String getKey() {
        return key;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public double getAvg() {
        return avg;
    }

    /** Recomputes the average from the current sum and count. */
    public void setAvg() {
        this.avg = cnt == 0 ? 0 : sum / cnt;
    }

    public ArrayList<Integer> getTranIds() {
        return tranIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
