package com.galveno.visual_third.analysis;

import com.galveno.visual_third.model.analysis.AggregationValue;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The spending of the day `before` days back: all of it and the pub/bar part (2613), under the
 * key "", and its largest transaction (null when there is none).
 */
class DailyAnalysis implements Runnable {
    private final ArrayList<Transaction> list;
    private final int before;

    HashMap<String, AggregationValue> yesterday;
    HashMap<String, AggregationValue> alcohol;
    Transaction maxTransaction;

    DailyAnalysis(ArrayList<Transaction> list, int before) {
        this.list = list;
        this.before = before;
    }

    @Override
    public void run() {
        ArrayList<Transaction> day = AnalysisHelper.filterTransactionsDaily(list, before);
        yesterday = AnalysisHelper.aggregate(day);
        alcohol = AnalysisHelper.aggregate(AnalysisHelper.filterTransactionsMcode(day, 2613));
        maxTransaction = AnalysisHelper.getMaxKeyword(day);
    }
}
