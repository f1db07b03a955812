/*
 * Fills weekly in run with the totals of the transactions that filterTransactionsWeekly keeps for
 * the week `before` weeks back.
 */
package com.galveno.visual_third.analysis;

import com.galveno.visual_third.model.analysis.AggregationValue;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The spending of the week `before` weeks back (0 = this week), under the key "".
 */
class WeeklyAnalysis implements Runnable {
    private final ArrayList<Transaction> list;
    private final int before;

    /**
     * Stays null until run has finished, so readers must wait for run before using it.
     */
    HashMap<String, AggregationValue> weekly;

    WeeklyAnalysis(ArrayList<Transaction> list, int before) {
        this.list = list;
        this.before = before;
    }

    @Override
    public void run() {
        weekly = AnalysisHelper.aggregate(AnalysisHelper.filterTransactionsWeekly(list, before));
    }
}
