/*
 * Abstract base for the category analyses, which each pass their Context through it to
 * AbstractAnalysis.
 */
package com.galveno.visual_third.analysis;

import android.content.Context;

import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

public abstract class Category extends AbstractAnalysis implements Lv0 {

    public Category(Context context) {
        super(context);
        // Points mLv0 at this very instance, which itself implements Lv0.
        mLv0 = this;
    }

    @Override
    public ArrayList<Analysis> loadAnalysis(ArrayList<Transaction> transactions) {
        return null;
    }
}
