/*
 * Sums, in run, the transactions that filterTransactions12Weekly keeps into last12weeklySum,
 * reading the "" total with 0 as the default when there are none.
 */
package com.galveno.visual_third.analysis;

import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

/**
 * The spending of the twelve whole weeks before this one.
 */
class Last12WeeklyAnalysis implements Runnable {
    private final ArrayList<Transaction> list;

    double last12weeklySum;

    Last12WeeklyAnalysis(ArrayList<Transaction> list) {
        this.list = list;
    }

    @Override
    public void run() {
        last12weeklySum = AnalysisHelper.getAggregate(AnalysisHelper.aggregate(AnalysisHelper.filterTransactions12Weekly(list)), "", 0);
    }
}
