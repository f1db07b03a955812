/*
 * Analysis for category code 88, which FactoryAnalysis.create builds. loadContents saves the
 * repository's contents under code 88, and filterTransactions and loadAnalysis both return null
 * for any list they are given.
 */
package com.galveno.visual_third.analysis.category;

import android.content.Context;

import com.galveno.visual_third.analysis.Category;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

public class WithdrawMoving extends Category {
    public static final int CODE = 88;

    public WithdrawMoving(Context context) {
        super(context);
    }

    @Override
    public void loadContents() {
        // Each call overwrites the contents field, so only the most recent load is kept.
        this.contents = repository.loadContents(CODE);
    }

    @Override
    public ArrayList<Transaction> filterTransactions(ArrayList<Transaction> list) {
        return null;
    }

    @Override
    public ArrayList<Analysis> loadAnalysis(ArrayList<Transaction> list) {
        return null;
    }
}
