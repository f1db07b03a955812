/*
 * Builds and caches the level-0 analysis cards. It keeps only withdrawals and lets
 * FunctionMap.calculate fill its figures. It then asks FactoryAnalysis for each code in CODES and
 * adds after each one the common cards stored for that code. The joined list is sorted by
 * AnalysisHelper.descAnalysis and kept in analyses. Later calls get that same list back until
 * shouldRefresh is set. The whole rebuild holds the lock on FunctionMap.class.
 */
package com.galveno.visual_third.analysis;

import android.content.Context;
import android.util.SparseArray;

import com.galveno.visual_third.analysis.category.Alcohol;
import com.galveno.visual_third.analysis.category.Beauty;
import com.galveno.visual_third.analysis.category.Cafe;
import com.galveno.visual_third.analysis.category.Culture;
import com.galveno.visual_third.analysis.category.Education;
import com.galveno.visual_third.analysis.category.FamilyEvent;
import com.galveno.visual_third.analysis.category.Finance;
import com.galveno.visual_third.analysis.category.Food;
import com.galveno.visual_third.analysis.category.HealthCare;
import com.galveno.visual_third.analysis.category.Leports;
import com.galveno.visual_third.analysis.category.Livings;
import com.galveno.visual_third.analysis.category.Mart;
import com.galveno.visual_third.analysis.category.Online;
import com.galveno.visual_third.analysis.category.Shopping;
import com.galveno.visual_third.analysis.category.Transport;
import com.galveno.visual_third.analysis.category.Travel;
import com.galveno.visual_third.analysis.category.Uncate;
import com.galveno.visual_third.analysis.category.Withdraw;
import com.galveno.visual_third.analysis.category.WithdrawMoving;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.repository.AnalysisRepository;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;

import galveno.parser.constants.Constants;

/**
 * Computes the figures of FunctionMap over the given transactions, then builds the cards of every
 * analysis (Monthly, Weekly and each category) and the common category cards, highest category
 * priority first. The list is kept until shouldRefresh is set.
 */
public class AnalysisServiceImpl implements AnalysisService {
    /** Set when the transactions have changed; the next loadAnalysisList recomputes. */
    public static volatile boolean shouldRefresh;

    /** The large code under which the common contents (ids 137, 138, 23, 24) are stored. */
    private static final int COMMON_CODE = 0;
    /**
     * The analyses whose cards are gathered, in this order. Each code also selects which group of
     * common cards is added right after that analysis' own cards, before the final sort.
     */
    private static final int[] CODES = {
            Uncate.CODE, Monthly.CODE, Weekly.CODE, Food.CODE, Cafe.CODE, Alcohol.CODE, Mart.CODE,
            Online.CODE, Shopping.CODE, Finance.CODE, HealthCare.CODE, Beauty.CODE, Livings.CODE,
            Education.CODE, Culture.CODE, Transport.CODE, Leports.CODE, Travel.CODE,
            FamilyEvent.CODE, Withdraw.CODE, WithdrawMoving.CODE
    };

    private final Context context;
    private final String qualifier;
    /**
     * The last built list. It is returned by reference, so a caller that changes it changes what
     * later cached calls return.
     */
    private ArrayList<Analysis> analyses;

    public AnalysisServiceImpl(Context context, String qualifier) {
        this.context = context.getApplicationContext();
        this.qualifier = qualifier;
    }

    @Override
    public ArrayList<Analysis> loadAnalysisList(ArrayList<Transaction> list) throws Exception {
        // When Utils.isEmpty reports the list empty, a new empty list is returned. Neither the
        // cache nor shouldRefresh is touched, so a pending refresh waits for the next non-empty
        // call.
        if (Utils.isEmpty(list)) {
            return new ArrayList<>();
        }
        // FunctionMap keeps its figures in static arrays
        synchronized (FunctionMap.class) {
            // The check and the rebuild both run under the lock, so two callers never rebuild at
            // the same time. The cache is reused only when no refresh was asked for and a list
            // already exists.
            if (!shouldRefresh && analyses != null) {
                return analyses;
            }
            // the figures are spending: the deposits of the loaded months stay out
            ArrayList<Transaction> spent = new ArrayList<>();
            for (Transaction transaction : list) {
                // Matches the stored dwType against the ordinal of the parser's DWType.WITHDRAW,
                // so the stored values must follow that enum's order.
                if (transaction.getTransaction().getDwType() == Constants.DWType.WITHDRAW.ordinal()) {
                    spent.add(transaction);
                }
            }
            FunctionMap functionMap = new FunctionMap();
            // This must run before every analyze and loadCommonCategory call below, because they
            // read the figures it leaves in FunctionMap. The repository's start day is passed
            // along with the withdrawals.
            functionMap.calculate(spent, RepositoryHolder.getInstance(context).getVisualRepository().getStartDay());
            // The common contents stored under COMMON_CODE become cards grouped by analysis code.
            // A code with no group gives null and adds nothing.
            SparseArray<ArrayList<Analysis>> common = functionMap.loadCommonCategory(new SparseArray<ArrayList<Analysis>>(),
                    AnalysisRepository.getInstance(context).loadContents(COMMON_CODE));

            ArrayList<Analysis> result = new ArrayList<>();
            for (int code : CODES) {
                // Each code gets a new analysis from FactoryAnalysis. Its analyze returns the
                // stored content cards whose conditions hold, then its own cards, all over the
                // withdrawals only.
                result.addAll(FactoryAnalysis.create(context, code).analyze(spent));
                ArrayList<Analysis> commonAnalyses = common.get(code);
                if (commonAnalyses != null) {
                    result.addAll(commonAnalyses);
                }
            }
            AnalysisHelper.descAnalysis(result);
            Utils.LOGD("loadAnalysisList", qualifier + " cards: " + result.size());
            // The list is stored before the flag is cleared, so the next call without a new
            // refresh returns this list.
            analyses = result;
            shouldRefresh = false;
            return result;
        }
    }
}
