package com.galveno.visual_third.analysis;

import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;

/**
 * Builds the level-0 analysis cards of the page (getLv0Contents) from the transactions of the
 * last three months and the current period.
 */
public interface AnalysisService {
    ArrayList<Analysis> loadAnalysisList(ArrayList<Transaction> list) throws Exception;
}
