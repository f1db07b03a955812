/*
 * Analysis for code 18 that loads repository contents under that code; its filter and analysis
 * methods both return null for every input.
 */
package com.galveno.visual_third.analysis;

import android.content.Context;

import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

public class Weekly extends AbstractAnalysis implements Lv0 {
    public static final int CODE = 18;

    /**
     * Package-private constructor reached through FactoryAnalysis; it points mLv0 at this object.
     */
    Weekly(Context context) {
        super(context);

        mLv0 = this;
    }

    @Override
    public void loadContents() {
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
