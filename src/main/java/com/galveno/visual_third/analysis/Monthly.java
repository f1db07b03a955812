/*
 * Analysis for code 11 whose loadContents fetches repository contents under that code and whose
 * loadAnalysis returns two fixed entries built from literal text.
 */
package com.galveno.visual_third.analysis;

import android.content.Context;

import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

public class Monthly extends AbstractAnalysis implements Lv0 {
    public static final int CODE = 11;


    /**
     * Package-private, so instances come from FactoryAnalysis; mLv0 is pointed at this object
     * after the super call.
     */
    Monthly(Context context) {
        super(context);

        mLv0 = this;
    }

    @Override
    public void loadContents() {
        this.contents = repository.loadContents(CODE);
    }

    @Override
    public ArrayList<Transaction> filterTransactions(ArrayList<Transaction> list) {
        // Returns null for every input, so callers must check before iterating.
        return null;
    }

    @Override
    public ArrayList<Analysis> loadAnalysis(ArrayList<Transaction> list) {
        // The input list is ignored. Both entries below share this one tranIds list, so
        // changing it changes both.
        ArrayList<Integer> tranIds = new ArrayList<>();
        tranIds.add(1);
        tranIds.add(2);
        ArrayList<Analysis> analyses = new ArrayList<>();
        // The text arguments contain \\n written with a doubled backslash, so each reaches
        // Analysis as the two characters backslash and n, not as a newline.
        analyses.add(new Analysis("lv0_mid_beauty_nail","뷰티/미용","네일 케어  받은 지 15일 되었습니다.", "마지막으로 케어 받은 날은\\n12일전 입니다.  \\n\\n지난 3개월간 네일케어를 총 22번 받았습니다.",tranIds));
        analyses.add(new Analysis("lv0_mid_culture_movies","문화/예술","영화 본 지 15일 지났습니다.","마지막으로 영화 본 날은\\n12일전 입니다.  \\n\\n지난 3개월, 영화를 22번 봤습니다. ",tranIds));
        return analyses;
    }
}
