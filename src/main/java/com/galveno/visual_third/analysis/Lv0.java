package com.galveno.visual_third.analysis;

import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

/**
 * The steps of one level-0 analysis (a category, Monthly or Weekly): load its contents, pick its
 * transactions and build its own cards. AbstractAnalysis drives them through mLv0.
 */
public interface Lv0 {
    void loadContents();

    ArrayList<Transaction> filterTransactions(ArrayList<Transaction> list);

    ArrayList<Analysis> loadAnalysis(ArrayList<Transaction> list);
}
