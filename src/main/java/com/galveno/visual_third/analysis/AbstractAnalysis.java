package com.galveno.visual_third.analysis;

import android.content.Context;

import com.galveno.visual_third.entity.Condition;
import com.galveno.visual_third.entity.Contents;
import com.galveno.visual_third.entity.JoinedContent;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.repository.AnalysisRepository;

import java.util.ArrayList;

/**
 * Base of every level-0 analysis. The subclass sets mLv0 to itself; analyze turns its stored
 * contents into cards from the figures FunctionMap.calculate has left in FunctionMap.values.
 */
public abstract class AbstractAnalysis {
    Lv0 mLv0;
    protected ArrayList<JoinedContent> contents;
    protected AnalysisRepository repository;

    public AbstractAnalysis(Context context) {
        repository = AnalysisRepository.getInstance(context);
    }

    /**
     * The cards of every content whose conditions all hold and whose texts can be filled, then
     * the analysis' own cards.
     */
    ArrayList<Analysis> analyze(ArrayList<Transaction> list) {
        ArrayList<Analysis> analyses = new ArrayList<>();
        mLv0.loadContents();
        if (contents != null) {
            for (JoinedContent joinedContent : contents) {
                Analysis analysis = toAnalysis(joinedContent);
                if (analysis != null) {
                    analyses.add(analysis);
                }
            }
        }
        ArrayList<Analysis> own = mLv0.loadAnalysis(mLv0.filterTransactions(list));
        if (own != null) {
            analyses.addAll(own);
        }
        return analyses;
    }

    private static Analysis toAnalysis(JoinedContent joinedContent) {
        for (Condition condition : joinedContent.getConditions()) {
            if (!AnalysisHelper.isSatisfied(condition)) {
                return null;
            }
        }
        Contents content = joinedContent.getContent();
        try {
            return new Analysis(content.getId(),
                    AnalysisHelper.getValue(content.getImage()),
                    content.getLabel(),
                    AnalysisHelper.getContent(content.getlContent(), content.getlFuncKeys()),
                    AnalysisHelper.getContent(content.getmContent(), content.getmFuncKeys()),
                    AnalysisHelper.getTranIds(joinedContent),
                    content.getCategoryPriority());
        } catch (Exception e) {
            // a figure the texts need was not computed
            return null;
        }
    }
}
