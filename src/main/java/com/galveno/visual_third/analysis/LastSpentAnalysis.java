package com.galveno.visual_third.analysis;

import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The transactions of any of the given medium codes, the latest of them (null when there is
 * none) and the days since it.
 */
class LastSpentAnalysis implements Runnable {
    private final ArrayList<Transaction> list;
    private final int[] mcodes;

    ArrayList<Transaction> filteredTransactions;
    Transaction lastTransaction;
    int difDay;

    LastSpentAnalysis(ArrayList<Transaction> list, int... mcodes) {
        this.list = list;
        this.mcodes = mcodes;
    }

    @Override
    public void run() {
        filteredTransactions = new ArrayList<>();
        // one code at a time: filterTransactionsMcode keeps the rows matching all of its codes
        for (int mcode : mcodes) {
            filteredTransactions.addAll(AnalysisHelper.filterTransactionsMcode(list, mcode));
        }
        lastTransaction = AnalysisHelper.getMaxSpentDate(filteredTransactions);
        if (lastTransaction != null) {
            try {
                difDay = Utils.getDiffDay(Utils.toCalendar(lastTransaction.getTransaction().getSpentDate()), Calendar.getInstance());
            } catch (Exception e) {
                difDay = 0;
            }
        }
    }
}
