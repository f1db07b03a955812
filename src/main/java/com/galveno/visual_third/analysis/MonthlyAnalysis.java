/*
 * Computes the spending figures of one period in run. It first filters the list to the period
 * `before` months back using the start day monthStart. It then fills totals by several keys, the
 * same-period sum, the morning coffee and taxi sums, the busiest day with its largest keyword, the
 * busiest coffee day, and the largest keyword of each category. The fields hold nothing until run
 * returns, and getCACSum and getCACStr read lcode, so run must come first.
 */
package com.galveno.visual_third.analysis;

import android.text.TextUtils;

import com.galveno.visual_third.model.analysis.AggregationValue;
import com.galveno.visual_third.model.analysis.CAC;
import com.galveno.visual_third.model.analysis.CategoryMax;
import com.galveno.visual_third.model.analysis.Morning;
import com.galveno.visual_third.model.analysis.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The figures of one period `before` months back (0 = the current one), read by FunctionMap.
 */
class MonthlyAnalysis implements Runnable {
    private final ArrayList<Transaction> list;
    private final int before;
    private final int monthStart;

    String monthStr;
    HashMap<String, AggregationValue> month;
    HashMap<String, AggregationValue> lcode;
    HashMap<String, AggregationValue> mcode;
    HashMap<String, AggregationValue> cardType;
    HashMap<String, AggregationValue> fastfood;
    double samePeriodSum;
    Morning morningCoffeeSum;
    Morning morningTaxiSum;
    AggregationValue maxDateValue;
    String maxDate;
    double maxSum;
    String maxKeyword;
    String maxCoffeeDate;
    HashMap<String, CategoryMax> maxKeywordsByCategory;

    MonthlyAnalysis(ArrayList<Transaction> list, int before, int monthStart) {
        this.list = list;
        this.before = before;
        this.monthStart = monthStart;
    }

    @Override
    public void run() {
        ArrayList<Transaction> filtered = AnalysisHelper.filterTransactions(list, before, monthStart);
        monthStr = String.valueOf(AnalysisHelper.getMonth(before));
        month = AnalysisHelper.aggregate(filtered);
        // The number picks the grouping key of each total. lcode is keyed by category codes such
        // as "22", as getCACSum reads it.
        lcode = AnalysisHelper.aggregate(filtered, 2);
        mcode = AnalysisHelper.aggregate(filtered, 3);
        cardType = AnalysisHelper.aggregate(filtered, 4);
        // Totals of the medium code 2212 rows, grouped by key 6.
        fastfood = AnalysisHelper.aggregate(AnalysisHelper.filterTransactionsMcode(filtered, 2212), 6);
        samePeriodSum = AnalysisHelper.getSamePeriodSum(filtered, before);
        morningCoffeeSum = AnalysisHelper.getMorningSum(filtered, 2411);
        morningTaxiSum = AnalysisHelper.getMorningSum(filtered, 6216);

        maxDateValue = getMaxDay(filtered);
        // With no transactions in the period, maxDate and maxKeyword stay null and maxSum stays 0.
        if (maxDateValue != null) {
            maxDate = maxDateValue.getTitle();
            maxSum = maxDateValue.getSum();
            maxKeyword = AnalysisHelper.getMaxKeyword(AnalysisHelper.filterTransactionsByDate(filtered, maxDate)).getTransaction().getKeyword();
        }
        AggregationValue maxCoffee = getMaxDay(AnalysisHelper.filterTransactionsMcode(filtered, 2411));
        // Unlike maxDate, a period without coffee (2411) gives "" rather than null.
        maxCoffeeDate = maxCoffee == null ? "" : maxCoffee.getTitle();

        maxKeywordsByCategory = new HashMap<>();
        // Totals grouped by keys 2 and 6 together. For each title, the entry with the largest sum
        // is kept, and only a strictly larger sum replaces it, so ties depend on HashMap order.
        for (AggregationValue value : AnalysisHelper.aggregate(filtered, 2, 6).values()) {
            CategoryMax max = maxKeywordsByCategory.get(value.getTitle());
            if (max == null || max.getSum() < value.getSum()) {
                // Splits the key at the first KEY_DELIMITER only and keeps the rest, so a keyword
                // that contains the delimiter stays whole.
                String keyword = value.getKey().split(AnalysisHelper.KEY_DELIMITER, 2)[1];
                maxKeywordsByCategory.put(value.getTitle(), new CategoryMax(keyword, value.getSum()));
            }
        }
    }

    /** The day with the largest sum, null when there is no transaction. */
    private static AggregationValue getMaxDay(ArrayList<Transaction> transactions) {
        // Groups by key 7, which getMaxDay treats as the day, sorts the totals with
        // AnalysisHelper.desc and takes the first one.
        ArrayList<AggregationValue> days = new ArrayList<>(AnalysisHelper.aggregate(transactions, 7).values());
        AnalysisHelper.desc(days);
        return days.isEmpty() ? null : days.get(0);
    }

    /** The spending of food (22), cafe (24) and alcohol (26). */
    double getCACSum() {
        // A code missing from lcode adds the default 0, so a period without food, cafe or alcohol
        // sums to 0.
        return AnalysisHelper.getAggregate(lcode, "22", 0)
                + AnalysisHelper.getAggregate(lcode, "24", 0)
                + AnalysisHelper.getAggregate(lcode, "26", 0);
    }

    /** "식비 20%, 카페 5%": the share of thisSum of each of food, cafe and alcohol, largest first. */
    String getCACStr(double thisSum) {
        // Codes absent from lcode are left out, so a period with none of them gives "". For
        // example, with thisSum 100000, food 20000 and cafe 5000, getPercent receives 20 and then
        // 5, in that order after descCAC. A thisSum of 0 passes 0 for every share, which avoids
        // dividing by zero.
        ArrayList<CAC> cacs = new ArrayList<>();
        for (String code : new String[]{"22", "24", "26"}) {
            AggregationValue value = lcode.get(code);
            if (value != null) {
                cacs.add(new CAC(value.getTitle(), value.getSum()));
            }
        }
        AnalysisHelper.descCAC(cacs);
        ArrayList<String> strValues = new ArrayList<>();
        for (CAC cac : cacs) {
            strValues.add(cac.getName() + " " + AnalysisHelper.getPercent(thisSum == 0 ? 0 : cac.getSum() * 100 / thisSum));
        }
        return TextUtils.join(", ", strValues);
    }
}
