/*
 * Analysis for category code 56, produced by FactoryAnalysis.create. loadContents assigns the
 * repository's contents for that code, and filterTransactions and loadAnalysis both return null
 * for every input.
 */
package com.galveno.visual_third.analysis.category;

import android.content.Context;

import com.galveno.visual_third.analysis.Category;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

public class Culture extends Category {
    public static final int CODE = 56;

    public Culture(Context context) {
        super(context);
    }

    @Override
    public void loadContents() {
        // Repeated calls overwrite contents instead of accumulating results.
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
