/*
 * Turns a list of transactions into named display values and drill-down id lists for analysis
 * cards. calculate runs twelve analysis objects over the same list (four monthly, two weekly, one
 * daily, four last-spent and one twelve-week), then a fixed chain of set methods reads their
 * aggregates and writes Result objects into the static values array and transaction id lists into
 * tranIds. Some set methods read keys that earlier ones wrote, so the order in calculate matters.
 * loadCommonCategory reuses the stored monthly analyses afterwards, so it needs a prior calculate
 * on the same instance.
 */
package com.galveno.visual_third.analysis;

import android.text.TextUtils;
import android.util.SparseArray;

import com.galveno.visual_third.entity.JoinedContent;
import com.galveno.visual_third.model.analysis.AggregationValue;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.CategoryAvg;
import com.galveno.visual_third.model.analysis.CategoryMax;
import com.galveno.visual_third.model.analysis.Result;
import com.galveno.visual_third.model.analysis.TopN;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import galveno.parser.constants.Constants;

/**
 * An instance keeps the analyses from its last calculate call. The results go into the static
 * arrays, so every instance reads and writes the same values and tranIds.
 */
public class FunctionMap {

    /**
     * Integer keys into values and tranIds, all distinct across the list below. They are neither
     * contiguous nor in order (max_date_sum is 263 while max_date_keyword is 244), so a new key
     * must be checked against every existing one.
     */
    private static final int month_0 = 1;
    private static final int month_0_sum = 2;
    private static final int month_0_cnt = 3;
    private static final int month_0_avg = 4;
    private static final int month_0_sum_credit = 5;
    private static final int month_0_sum_check = 6;
    private static final int month_0_sum_cash = 7;

    private static final int month_1 = 28;
    private static final int month_1_sum = 29;
    private static final int month_1_cnt = 30;
    private static final int month_1_avg = 31;
    private static final int month_1_sum_same_period = 32;
    private static final int month_1_sum_credit = 33;
    private static final int month_1_sum_check = 34;
    private static final int month_1_sum_cash = 35;

    private static final int month_1_mid_alcohol_sum = 54;
    private static final int month_1_mid_coffee_sum = 55;
    private static final int month_1_mid_mart_sum = 56;
    private static final int month_1_mid_convenience_sum = 57;
    private static final int month_1_mid_alcohol_cnt = 68;

    private static final int month_2 = 69;
    private static final int month_2_sum = 70;
    private static final int month_2_cnt = 71;
    private static final int month_2_avg = 72;
    private static final int month_2_mid_alcohol_sum = 95;
    private static final int month_2_mid_coffee_sum = 96;
    private static final int month_2_mid_mart_sum = 97;
    private static final int month_2_mid_convenience_sum = 98;

    private static final int month_3 = 99;
    private static final int month_3_sum = 100;
    private static final int month_3_cnt = 101;
    private static final int month_3_avg = 102;
    private static final int month_3_mid_alcohol_sum = 125;
    private static final int month_3_mid_coffee_sum = 126;
    private static final int month_3_mid_mart_sum = 127;
    private static final int month_3_mid_convenience_sum = 128;

    private static final int three_month_mid_alcohol_sum = 129;
    private static final int three_month_mid_coffee_sum = 130;
    private static final int three_month_mid_mart_sum = 131;
    private static final int three_month_mid_convenience_sum = 132;
    private static final int three_month_mid_coffee_cnt = 133;
    private static final int three_month_mid_coffee_country = 134;
    private static final int three_month_mid_taxi_sum = 135;
    private static final int three_month_mid_taxi_am_sum = 136;
    private static final int three_month_book_sum = 137;

    private static final int last_hospital_date = 164;
    private static final int last_movie_date = 165;
    private static final int last_movie_keyword = 166;
    private static final int three_month_movie_cnt = 167;
    private static final int last_nail_date = 168;
    private static final int last_nail_keyword = 169;
    private static final int three_month_nail_cnt = 170;
    private static final int last_hair_date = 171;
    private static final int last_hair_keyword = 172;
    private static final int three_month_hair_avg_cnt = 173;
    private static final int yesterday_sum = 174;
    private static final int yesterday_max_keyword = 175;
    private static final int yesterday_max_spent_money = 176;
    private static final int three_month_mid_coffee_am_sum = 177;
    private static final int three_month_mid_coffee_country_value = 178;
    private static final int last_hair_diff_day = 179;
    private static final int last_nail_diff_day = 180;
    private static final int last_hospital_diff_day = 181;
    private static final int last_movie_diff_day = 182;

    private static final int three_month_large_food_cnt = 186;
    private static final int three_month_mid_fastfood_cnt = 188;
    private static final int three_month_mid_fastfood_percent = 189;

    private static final int past_day = 196;
    private static final int today = 200;

    private static final int month_1_mid_taxi_sum = 201;
    private static final int month_1_alcohol_type = 204;
    private static final int user_sex = 205;

    private static final int month_0_same_period_percent = 206;
    private static final int month_0_mid_coffee_sum = 207;
    private static final int yesterday_alcohol_sum = 208;

    private static final int three_month_avg = 214;
    private static final int three_month_mid_coffee_week_avg = 216;
    private static final int month_2_mid_taxi_sum = 219;
    private static final int month_3_mid_taxi_sum = 223;
    private static final int three_month_sum = 224;
    private static final int month_0_same_period_more_or_less_str = 225;
    private static final int month_1_same_period_end_day = 226;
    private static final int three_month_book_diff_sum = 227;
    private static final int month_1_alcohol_type_image_name = 229;

    private static final int three_month_week_avg = 230;
    private static final int three_month_day_avg = 231;
    private static final int week_0_sum = 232;
    private static final int week_1_sum = 233;
    private static final int week_1_percent = 234;

    private static final int yesterday_max_sum = 236;
    private static final int day_of_week = 237;


    private static final int same_period_image = 239;
    private static final int fastfood_top_n = 241;
    private static final int large_top_n = 242;
    private static final int max_date = 243;
    private static final int max_date_sum = 263;
    private static final int max_date_keyword = 244;
    private static final int last_max_date = 245;
    private static final int last_max_date_sum = 264;
    private static final int last_max_date_keyword = 246;

    private static final int threemonth_credit_sum = 247;
    private static final int threemonth_str = 248;
    private static final int threemonth_sum_by_card_type = 249;
    private static final int threemonth_avg_by_category = 252;

    private static final int cac_sum = 253;
    private static final int cac_percent = 254;
    private static final int cac_same_period = 255;
    private static final int cac_percent_by_category = 256;

    private static final int last_cac_sum = 265;
    private static final int max_coffee_date = 266;
    private static final int month_0_mid_coffee_cnt = 267;


    /**
     * Shared by the whole process and never cleared here. A key that a run does not put keeps the
     * Result from an earlier run; only the three yesterday-max keys are removed explicitly.
     */
    public static final SparseArray<Result> values = new SparseArray<>();
    /**
     * Transaction id lists under the same keys as values, for the entries whose underlying
     * transactions can be listed. Like values, it is static and is only overwritten, never
     * cleared.
     */
    static final SparseArray<ArrayList<Integer>> tranIds = new SparseArray<>();
    /**
     * Display modes passed as the second Result argument alongside an amount; Results built from a
     * single String carry none.
     */
    public static final int LV0 = 0;
    public static final int NORMAL = 1;
    public static final int FIRSTDOT = 2;
    public static final int PERCENT = 3;
    public static final int CNT_UNIT = 4;

    /**
     * Set on each calculate call and null before the first one. setMonth0 is the only reader that
     * checks for null.
     */
    private MonthlyAnalysis monthlyAnalysis0;
    private MonthlyAnalysis monthlyAnalysis1;
    private MonthlyAnalysis monthlyAnalysis2;
    private MonthlyAnalysis monthlyAnalysis3;
    private WeeklyAnalysis weeklyAnalysis0;
    private WeeklyAnalysis weeklyAnalysis1;
    private Last12WeeklyAnalysis last12WeeklyAnalysis;
    private DailyAnalysis dailyAnalysis1;
    /**
     * Each one filters the list by the numeric codes given in calculate and exposes the latest
     * match, its day difference and the filtered transactions.
     */
    private LastSpentAnalysis movie;
    private LastSpentAnalysis nail;
    private LastSpentAnalysis hair;
    private LastSpentAnalysis hospital;

    /**
     * Overwritten by setThreeMonthAggregation on every run; the initial 3 applies only until then.
     * setThreeMonthCategory divides by it.
     */
    private int divider = 3;

    /**
     * Builds every analysis, runs each one on its own thread, then fills values and tranIds in a
     * fixed order. monthStart is passed only to the monthly analyses. It throws whatever
     * Thread.join throws, which is InterruptedException.
     */
    void calculate(ArrayList<Transaction> transactionList, int monthStart) throws Exception {
        // One slot per analysis, 0 through 11, and every slot is filled below. The loop calls
        // start on each element, so adding an analysis needs a larger array and a new slot, or the
        // loop dereferences null.
        Thread[] threads = new Thread[12];

        monthlyAnalysis0 = new MonthlyAnalysis(transactionList, 0, monthStart);
        threads[0] = new Thread(monthlyAnalysis0);
        monthlyAnalysis1 = new MonthlyAnalysis(transactionList, 1, monthStart);
        threads[1] = new Thread(monthlyAnalysis1);
        monthlyAnalysis2 = new MonthlyAnalysis(transactionList, 2, monthStart);
        threads[2] = new Thread(monthlyAnalysis2);
        monthlyAnalysis3 = new MonthlyAnalysis(transactionList, 3, monthStart);
        threads[3] = new Thread(monthlyAnalysis3);

        weeklyAnalysis0 = new WeeklyAnalysis(transactionList, 0);
        threads[4] = new Thread(weeklyAnalysis0);
        weeklyAnalysis1 = new WeeklyAnalysis(transactionList, 1);
        threads[5] = new Thread(weeklyAnalysis1);

        dailyAnalysis1 = new DailyAnalysis(transactionList, 1);
        threads[6] = new Thread(dailyAnalysis1);

        // The last-spent analyses take merchant codes; hospital takes four codes and the others
        // take one each.
        movie = new LastSpentAnalysis(transactionList, 5611);
        threads[7] = new Thread(movie);
        nail = new LastSpentAnalysis(transactionList, 4614);
        threads[8] = new Thread(nail);
        hair = new LastSpentAnalysis(transactionList, 4611);
        threads[9] = new Thread(hair);
        hospital = new LastSpentAnalysis(transactionList, 4413, 4414, 4412, 4411);
        threads[10] = new Thread(hospital);

        last12WeeklyAnalysis = new Last12WeeklyAnalysis(transactionList);
        threads[11] = new Thread(last12WeeklyAnalysis);

        // Each thread is joined right after it starts, so the twelve analyses run one after
        // another, and all of them have finished before any set method reads their fields.
        for (Thread thread : threads) {
            thread.start();
            thread.join();
        }

        // setThreeMonth must precede setThreeMonthCategory's read of three_month_avg (inside it)
        // and setWeekly's read of three_month_week_avg. setTranIds reads analysis fields only, but
        // it stays last with the other writers.
        setDefault();
        setYesterday();
        setMonth0();
        setMonth1();
        setMonth2();
        setMonth3();
        setThreeMonth();
        // after setThreeMonth, which writes the weekly average that setWeekly compares with
        setWeekly();
        setLastSpent();
        setTranIds();
    }

    /**
     * Writes the keys that depend only on the clock, plus a fixed "0" under user_sex.
     */
    private void setDefault() {
        // Calendar.DATE is the day of the month, 1 to 31.
        values.put(today, new Result(Calendar.getInstance().get(Calendar.DATE), FIRSTDOT));
        values.put(user_sex, new Result("0"));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        values.put(day_of_week, new Result(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), FIRSTDOT));
    }

    private void setYesterday() {
        // The "" key is the all-transactions aggregate, and the third argument 0 is what every sum
        // in this class passes, while counts pass 1.
        values.put(yesterday_sum, new Result(AnalysisHelper.getAggregate(dailyAnalysis1.yesterday, "", 0), LV0));
        values.put(yesterday_alcohol_sum, new Result(AnalysisHelper.getAggregate(dailyAnalysis1.alcohol, "", 0), LV0));
        // Without a largest transaction yesterday, the three max keys are removed this run.
        if (dailyAnalysis1.maxTransaction != null) {
            values.put(yesterday_max_keyword, new Result(dailyAnalysis1.maxTransaction.getTransaction().getKeyword()));
            values.put(yesterday_max_sum, new Result(dailyAnalysis1.maxTransaction.getTransaction().getSpentMoney(), NORMAL));
            // The same Result object is stored under both keys, so a later change to one is seen
            // through the other.
            values.put(yesterday_max_spent_money, values.get(yesterday_max_sum));
        } else {
            values.remove(yesterday_max_keyword);
            values.remove(yesterday_max_sum);
            values.remove(yesterday_max_spent_money);
        }
    }

    /**
     * Stores both weekly totals, then compares weeklyAnalysis1's total with the twelve-week
     * average that setThreeMonthAggregation wrote.
     */
    private void setWeekly() {
        values.put(week_0_sum, new Result(AnalysisHelper.getAggregate(weeklyAnalysis0.weekly, "", 0), LV0));
        values.put(week_1_sum, new Result(AnalysisHelper.getAggregate(weeklyAnalysis1.weekly, "", 0), LV0));

        // The same aggregate that week_1_sum holds, read again as a plain double for the percent.
        double thisWeekly = AnalysisHelper.getAggregate(weeklyAnalysis1.weekly, "", 0);
        double avgWeekly = AnalysisHelper.getFuncAmount(three_month_week_avg);
        double percent = AnalysisHelper.getPercentValue(thisWeekly, avgWeekly);
        values.put(week_1_percent, new Result(percent, PERCENT));
    }

    /**
     * Fills the month-0 keys. When the month has no "" aggregate, only month_0 and past_day are
     * written, and the sums, the same-period keys and the max-date and CAC keys keep earlier
     * values.
     */
    private void setMonth0() {
        if (monthlyAnalysis0 == null) {
            return;
        }
        values.put(month_0, new Result(monthlyAnalysis0.monthStr));
        // The "" entry of month holds the month-wide aggregate; without it the month had nothing
        // aggregated.
        AggregationValue monthAllValue = monthlyAnalysis0.month.get("");
        if (monthAllValue != null) {
            double sum = monthAllValue.getSum();
            values.put(month_0_sum, new Result(monthAllValue.getSum(), LV0));
            values.put(month_0_cnt, new Result(monthAllValue.getCnt(), FIRSTDOT));
            values.put(month_0_avg, new Result(monthAllValue.getAvg(), LV0));
            // cardType is keyed by the ordinal of Constants.CardType as a String, so reordering
            // that enum changes which aggregate each key reads.
            values.put(month_0_sum_credit, new Result(AnalysisHelper.getAggregate(monthlyAnalysis0.cardType, String.valueOf(Constants.CardType.CARD.ordinal()), 0), LV0));
            values.put(month_0_sum_check, new Result(AnalysisHelper.getAggregate(monthlyAnalysis0.cardType, String.valueOf(Constants.CardType.CHECK.ordinal()), 0), LV0));
            values.put(month_0_sum_cash, new Result(AnalysisHelper.getAggregate(monthlyAnalysis0.cardType, String.valueOf(Constants.CardType.CASH.ordinal()), 0), LV0));
            // Compares this month's total with monthlyAnalysis1.samePeriodSum, the previous
            // month's sum for the matching stretch of days.
            double percent = AnalysisHelper.getPercentValue(monthAllValue.getSum(), monthlyAnalysis1.samePeriodSum);
            values.put(month_0_same_period_percent, new Result(percent, PERCENT));
            // Only a strictly positive percent chooses the first text and the up image; zero and
            // negative both fall to the second pair.
            if (percent > 0) {
                values.put(month_0_same_period_more_or_less_str, new Result("많이"));
                values.put(same_period_image, new Result("lv0_monthly_up"));
            } else {
                values.put(month_0_same_period_more_or_less_str, new Result("적게"));
                values.put(same_period_image, new Result("lv0_monthly_down"));
            }
            values.put(month_0_mid_coffee_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis0.mcode, "2411", 0), LV0));
            values.put(month_0_mid_coffee_cnt, new Result(AnalysisHelper.getAggregate(monthlyAnalysis0.mcode, "2411", 1), CNT_UNIT));
            // These three run only inside the non-empty branch, so max date, CAC and coffee max
            // date stay stale for a month without an aggregate.
            setMaxDate();
            setCAC(sum);
            setCoffeeMaxDate();
        }
        // Written even for an empty month, so past_day is always today's day of month.
        values.put(past_day, new Result(Calendar.getInstance().get(Calendar.DATE), FIRSTDOT));
    }

    private void setMaxDate() {
        values.put(max_date,  new Result(monthlyAnalysis0.maxDate));
        values.put(max_date_sum,  new Result(monthlyAnalysis0.maxSum, LV0));
        values.put(max_date_keyword,  new Result(monthlyAnalysis0.maxKeyword));
    }

    private void setCoffeeMaxDate() {
        values.put(max_coffee_date,  new Result(monthlyAnalysis0.maxCoffeeDate));
    }

    /**
     * thisSum is month 0's total. The CAC sums come from each MonthlyAnalysis, and the by-category
     * text comes from getCACStr given that total.
     */
    private void setCAC(double thisSum) {
        String cacByCate = monthlyAnalysis0.getCACStr(thisSum);
        double thisCAC = monthlyAnalysis0.getCACSum();
        double lastCAC = monthlyAnalysis1.getCACSum();

        // Integer share of the month total. For example, thisCAC 30000 with thisSum 120000 gives
        // 30000*100/120000 = 25; a zero total yields 0 instead of dividing.
        int percent = thisSum == 0 ? 0 : (int) (thisCAC * 100 / thisSum);

        // Month-over-month change cast to int. For example, thisCAC 30000 against lastCAC 20000
        // gives 10000*100/20000 = 50; with no previous amount it is 0.
        int evolution = lastCAC == 0 ? 0 : (int) ((thisCAC - lastCAC) * 100 / lastCAC);
        // The sign picks the suffix and the number is always shown unsigned. Zero takes the second
        // suffix, so 0 and -0 read the same.
        String monthlyEvolutionStr = evolution > 0? Math.abs(evolution) + "% 증가" : Math.abs(evolution) + "% 감소";

        values.put(cac_sum, new Result(thisCAC, LV0));
        values.put(cac_percent, new Result(percent, PERCENT));
        values.put(cac_same_period, new Result(monthlyEvolutionStr));
        values.put(cac_percent_by_category, new Result(cacByCate));

        values.put(last_cac_sum, new Result(lastCAC, LV0));
    }


    /**
     * Fills the month-1 keys. monthlyAnalysis1 is dereferenced without the null check setMonth0
     * has, which relies on calculate assigning it first.
     */
    private void setMonth1() {
        values.put(month_1, new Result(monthlyAnalysis1.monthStr));
        AggregationValue monthAllValue = monthlyAnalysis1.month.get("");
        if (monthAllValue != null) {
            values.put(month_1_sum, new Result(monthAllValue.getSum(), LV0));
            values.put(month_1_cnt, new Result(monthAllValue.getCnt(), FIRSTDOT));
            values.put(month_1_avg, new Result(monthAllValue.getAvg(), LV0));
            values.put(month_1_sum_same_period, new Result(monthlyAnalysis1.samePeriodSum, LV0));
            values.put(month_1_sum_credit, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CARD.ordinal()), 0), LV0));
            values.put(month_1_sum_check, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CHECK.ordinal()), 0), LV0));
            values.put(month_1_sum_cash, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CASH.ordinal()), 0), LV0));
            // The alcohol keys are written only when that mid code has an aggregate. Otherwise all
            // four keep earlier values, unlike the other mid sums below, which fall back to
            // getAggregate's result.
            AggregationValue alcohol = monthlyAnalysis1.mcode.get("2613");
            if (alcohol != null) {
                values.put(month_1_mid_alcohol_sum, new Result(alcohol.getSum(), LV0));
                values.put(month_1_mid_alcohol_cnt, new Result(alcohol.getCnt(), FIRSTDOT));
                // Element 0 goes to the type text and element 1 to the image name, both chosen
                // from the count.
                String[] alcoholType = AnalysisHelper.getAlcoholType(alcohol.getCnt());
                values.put(month_1_alcohol_type, new Result(alcoholType[0]));
                values.put(month_1_alcohol_type_image_name, new Result(alcoholType[1]));
            }
            values.put(month_1_mid_coffee_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "2411", 0), LV0));
            values.put(month_1_mid_mart_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "3216", 0), LV0));
            values.put(month_1_mid_convenience_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "3211", 0), LV0));
            values.put(month_1_mid_taxi_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "6216", 0), LV0));
            // The end day of the compared period is today's day of month.
            values.put(month_1_same_period_end_day, new Result(Calendar.getInstance().get(Calendar.DATE), FIRSTDOT));
            setLargeCategoryTop3(monthAllValue.getSum());
            setLastMaxDate();
        }
    }

    private void setLastMaxDate() {
        values.put(last_max_date,  new Result(monthlyAnalysis1.maxDate));
        values.put(last_max_date_sum,  new Result(monthlyAnalysis1.maxSum, LV0));
        values.put(last_max_date_keyword,  new Result(monthlyAnalysis1.maxKeyword));
    }


    /**
     * Builds up to three "rank category share" lines from monthlyAnalysis1's large-category
     * aggregates, each as a percent of sum, the month-1 total.
     */
    private void setLargeCategoryTop3(double sum) {
        ArrayList<AggregationValue> largeList = new ArrayList<>(monthlyAnalysis1.lcode.values());
        AnalysisHelper.desc(largeList);
        ArrayList<String> strValueList = new ArrayList<>();
        int index = 1;
        for (AggregationValue large : largeList) {
            // index starts at 1 and is also the rank given to getLargeValue, so stopping at 4
            // keeps ranks 1 to 3.
            if (index == 4) {
                break;
            }
            // Share of the month total. For example, a category sum of 45000 in a 150000 month
            // gives 30.
            double percent = (large.getSum() * 100 / sum);
            Result result = new Result(percent, PERCENT);
            // The Result only supplies the formatted percent text; it is not stored.
            TopN topN = new TopN(large.getTitle(), "", result.getDisplayValue());
            strValueList.add(topN.getLargeValue(index));
            index++;
        }
        // A single entry is not stored, so with fewer than two large categories large_top_n keeps
        // its previous value.
        if (strValueList.size() > 1) {
            // The Java literal ",\\n" is a comma followed by a literal backslash and n, not a
            // newline character.
            values.put(large_top_n, new Result(TextUtils.join(",\\n", strValueList)));
        }
    }

    /**
     * Month 2 stores totals and five mid-code sums; unlike month 1 it writes no card-type,
     * same-period or alcohol-type keys.
     */
    private void setMonth2() {
        values.put(month_2, new Result(monthlyAnalysis2.monthStr));
        AggregationValue monthAllValue = monthlyAnalysis2.month.get("");
        if (monthAllValue != null) {
            values.put(month_2_sum, new Result(monthAllValue.getSum(), LV0));
            values.put(month_2_cnt, new Result(monthAllValue.getCnt(), FIRSTDOT));
            values.put(month_2_avg, new Result(monthAllValue.getAvg(), LV0));
            values.put(month_2_mid_alcohol_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "2613", 0), LV0));
            values.put(month_2_mid_coffee_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "2411", 0), LV0));
            values.put(month_2_mid_mart_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "3216", 0), LV0));
            values.put(month_2_mid_convenience_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "3211", 0), LV0));
            values.put(month_2_mid_taxi_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "6216", 0), LV0));

        }
    }

    /**
     * Same shape as setMonth2, for month 3.
     */
    private void setMonth3() {
        values.put(month_3, new Result(monthlyAnalysis3.monthStr));
        AggregationValue monthAllValue = monthlyAnalysis3.month.get("");
        if (monthAllValue != null) {
            values.put(month_3_sum, new Result(monthAllValue.getSum(), LV0));
            values.put(month_3_cnt, new Result(monthAllValue.getCnt(), FIRSTDOT));
            values.put(month_3_avg, new Result(monthAllValue.getAvg(), LV0));
            values.put(month_3_mid_alcohol_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "2613", 0), LV0));
            values.put(month_3_mid_coffee_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "2411", 0), LV0));
            values.put(month_3_mid_mart_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "3216", 0), LV0));
            values.put(month_3_mid_convenience_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "3211", 0), LV0));
            values.put(month_3_mid_taxi_sum, new Result(AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "6216", 0), LV0));
        }
    }

    /**
     * Every step here sums monthlyAnalysis1 to 3. totalDay is computed once and shared by the
     * per-day and per-week averages. setThreeMonthCategory must stay after
     * setThreeMonthAggregation, because it reads three_month_avg and divider.
     */
    private void setThreeMonth() {
        int totalDay = getThreeMonthTotalDay();

        setThreeMonthAggregation(totalDay);

        setThreeMonthCoffeeCountry(totalDay);

        setThreeMonthBookSum();
        setThreeMonthFastFood();
        setThreeMonthHair(totalDay);
        setThreeMonthNail();
        setThreeMonthMart();
        setThreeMonthConvenience();
        setThreeMonthMovie();
        setThreeMonthTaxi();
        setThreeMonthAlcohol();
        setThreeMonthCredit();
        setThreeMonthCategory();
    }

    /**
     * Measures from the first of the month four months back to the first of last month. For a run
     * in May that is 1 January to 1 April, with the count as returned by Utils.getDiffDay.
     */
    private int getThreeMonthTotalDay() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        first.add(Calendar.MONTH, -4);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.DATE, 1);
        end.add(Calendar.MONTH, -1);

        return Utils.getDiffDay(first, end);
    }

    /**
     * Writes the three-month total, its per-day and per-month averages, and the twelve-week
     * average.
     */
    private void setThreeMonthAggregation(int totalDay) {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.month, "", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.month, "", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.month, "", 0);

        double price = sum1 + sum2 + sum3;
        // The monthly average divides by the divider, not always 3. For example, sums 100000,
        // 50000 and 0 give a divider of 2 and an average of 75000.
        divider = getDivider(sum1, sum2, sum3);
        double avg = price / divider;

        // For example, 270000 over 90 days gives 3000 per day. weekAvg is derived from it but is
        // not stored.
        double dayAvg = totalDay == 0? 0 : price / totalDay;
        double weekAvg = dayAvg * 7;

        values.put(three_month_sum, new Result(price, LV0));
        values.put(three_month_day_avg, new Result(dayAvg, LV0));
        values.put(three_month_avg, new Result(avg, LV0));

        // The weekly average comes from the twelve-week analysis, not from totalDay, so it can
        // differ from dayAvg*7.
        double avgWeekPrice = last12WeeklyAnalysis.last12weeklySum / 12;
        values.put(three_month_week_avg, new Result(avgWeekPrice, LV0));
    }

    /**
     * Sums and counts mid code "2411" over months 1 to 3, and turns the count into a weekly rate
     * that selects the two strings from getCoffeeCountry.
     */
    private void setThreeMonthCoffeeCountry(int totalDay) {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "2411", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "2411", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "2411", 0);

        double sum = sum1 + sum2 + sum3;
        values.put(three_month_mid_coffee_sum, new Result(sum, LV0));

        // Each monthly analysis keeps a separate aggregate for this subset; setTranIds reuses its
        // ids.
        double amCoffeeSum = monthlyAnalysis1.morningCoffeeSum.getSum() + monthlyAnalysis2.morningCoffeeSum.getSum() + monthlyAnalysis3.morningCoffeeSum.getSum();
        values.put(three_month_mid_coffee_am_sum, new Result(amCoffeeSum, LV0));

        double cnt1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "2411", 1);
        double cnt2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "2411", 1);
        double cnt3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "2411", 1);

        double cnt = cnt1 + cnt2 + cnt3;
        // Weekly rate over the span. For example, 26 purchases in 91 days gives 26*7/91 = 2.0; a
        // zero span gives 0.
        double coffeeAvgWeekCnt = totalDay == 0? 0 : cnt * 7 / totalDay;
        // Element 0 is stored under three_month_mid_coffee_country and element 1 under its _value
        // key.
        String[] coffeeCountry = AnalysisHelper.getCoffeeCountry(coffeeAvgWeekCnt);
        values.put(three_month_mid_coffee_cnt, new Result(cnt, FIRSTDOT));
        values.put(three_month_mid_coffee_country, new Result(coffeeCountry[0]));
        values.put(three_month_mid_coffee_country_value, new Result(coffeeCountry[1]));
        values.put(three_month_mid_coffee_week_avg, new Result(coffeeAvgWeekCnt, FIRSTDOT));
    }

    /**
     * Sums mid code "5612" over three months and also stores the difference from a fixed 54300.
     */
    private void setThreeMonthBookSum() {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "5612", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "5612", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "5612", 0);

        double sum = sum1 + sum2 + sum3;
        // The fixed reference amount; a total of 60000 gives a stored difference of 5700, and a
        // smaller total gives a negative one.
        double threemonthBook = 54300.0;
        double dif = sum - threemonthBook;

        values.put(three_month_book_sum, new Result(sum, LV0));
        values.put(three_month_book_diff_sum, new Result(dif, LV0));
    }

    /**
     * Counts large code "22" and mid code "2212" over three months, stores the share, then ranks
     * the merged fastfood aggregates by count.
     */
    private void setThreeMonthFastFood() {
        double cnt1 = AnalysisHelper.getAggregate(monthlyAnalysis1.lcode, "22", 1);
        double cnt2 = AnalysisHelper.getAggregate(monthlyAnalysis2.lcode, "22", 1);
        double cnt3 = AnalysisHelper.getAggregate(monthlyAnalysis3.lcode, "22", 1);

        double cnt = cnt1 + cnt2 + cnt3;
        // With no large-code "22" transactions the method stops before dividing, and all four of
        // its keys keep earlier values.
        if (cnt == 0) {
            return;
        }

        double fastfood1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "2212", 1);
        double fastfood2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "2212", 1);
        double fastfood3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "2212", 1);

        double fastfood = fastfood1 + fastfood2 + fastfood3;
        // For example, 12 mid-code hits out of 48 large-code hits give 25.
        double percent = fastfood * 100 / cnt;

        values.put(three_month_large_food_cnt, new Result(cnt, FIRSTDOT));
        values.put(three_month_mid_fastfood_cnt, new Result(fastfood, FIRSTDOT));
        values.put(three_month_mid_fastfood_percent, new Result(percent, PERCENT));

        // Merges the three months by key so that a merchant seen in several months is ranked once
        // on its combined count.
        HashMap<String, AggregationValue> map = new HashMap<>();

        ArrayList<AggregationValue> fastfoodAggregationValues = new ArrayList<>(monthlyAnalysis1.fastfood.values());
        fastfoodAggregationValues.addAll(monthlyAnalysis2.fastfood.values());
        fastfoodAggregationValues.addAll(monthlyAnalysis3.fastfood.values());

        for (AggregationValue value : fastfoodAggregationValues) {
            AggregationValue valueTmp = map.get(value.getKey());
            if (valueTmp == null) {
                valueTmp = value;
            } else {
                // The first AggregationValue seen for a key is the one kept, and its count is
                // increased in place. That object belongs to monthlyAnalysis1's (or the earliest
                // month's) fastfood map, so its count there changes too.
                valueTmp.setCnt(valueTmp.getCnt() + value.getCnt());
            }
            map.put(value.getKey(), valueTmp);
        }

        ArrayList<AggregationValue> largeList = new ArrayList<>(map.values());
        AnalysisHelper.desc(largeList);
        // Here index starts at 0, so stopping at 3 keeps three entries.
        int index = 0;
        ArrayList<String> strValueList = new ArrayList<>();
        for (AggregationValue large : largeList) {
            if (index == 3) {
                break;
            }
            Result result = new Result(large.getCnt(), CNT_UNIT);
            TopN topN = new TopN(large.getTitle(), result.getDisplayValue());
            strValueList.add(topN.getCntValue());
            index++;
        }
        // As with large_top_n, fewer than two entries leaves fastfood_top_n unchanged.
        if (strValueList.size() > 1) {
            values.put(fastfood_top_n, new Result(TextUtils.join(", ", strValueList)));
        }
    }

    /**
     * Average days between visits for mid code "4611". For example, a 90-day span with 3 visits
     * gives 30; no visits gives 0.
     */
    private void setThreeMonthHair(int totalDay) {
        double cnt1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "4611", 1);
        double cnt2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "4611", 1);
        double cnt3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "4611", 1);

        double cnt = cnt1 + cnt2 + cnt3;
        double hairAvgDay = cnt == 0? 0 : totalDay / cnt;

        values.put(three_month_hair_avg_cnt, new Result(hairAvgDay, FIRSTDOT));
    }

    /**
     * Three-month count for mid code "5611", stored as a count with no average.
     */
    private void setThreeMonthMovie() {
        double cnt1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "5611", 1);
        double cnt2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "5611", 1);
        double cnt3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "5611", 1);

        double cnt = cnt1 + cnt2 + cnt3;
        values.put(three_month_movie_cnt, new Result(cnt, FIRSTDOT));
    }

    /**
     * Three-month count for mid code "4614".
     */
    private void setThreeMonthNail() {
        double cnt1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "4614", 1);
        double cnt2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "4614", 1);
        double cnt3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "4614", 1);

        double cnt = cnt1 + cnt2 + cnt3;
        values.put(three_month_nail_cnt, new Result(cnt, FIRSTDOT));
    }

    /**
     * Total and morning-subset sums for mid code "6216" over three months.
     */
    private void setThreeMonthTaxi() {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "6216", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "6216", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "6216", 0);

        double sum = sum1 + sum2 + sum3;

        double amTaxiSum = monthlyAnalysis1.morningTaxiSum.getSum() + monthlyAnalysis2.morningTaxiSum.getSum() + monthlyAnalysis3.morningTaxiSum.getSum();
        values.put(three_month_mid_taxi_sum, new Result(sum, LV0));
        values.put(three_month_mid_taxi_am_sum, new Result(amTaxiSum, LV0));
    }

    private void setThreeMonthConvenience() {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "3211", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "3211", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "3211", 0);

        double sum = sum1 + sum2 + sum3;
        values.put(three_month_mid_convenience_sum, new Result(sum, LV0));
    }

    private void setThreeMonthMart() {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "3216", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "3216", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "3216", 0);

        double sum = sum1 + sum2 + sum3;
        values.put(three_month_mid_mart_sum, new Result(sum, LV0));
    }

    private void setThreeMonthAlcohol() {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.mcode, "2613", 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.mcode, "2613", 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.mcode, "2613", 0);

        double sum = sum1 + sum2 + sum3;
        values.put(three_month_mid_alcohol_sum, new Result(sum, LV0));
    }

    /**
     * Sums the CARD ordinal over three months, stores the month label text, then orders the CHECK
     * and CASH totals by size.
     */
    private void setThreeMonthCredit() {
        double sum1 = AnalysisHelper.getAggregate(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CARD.ordinal()), 0);
        double sum2 = AnalysisHelper.getAggregate(monthlyAnalysis2.cardType, String.valueOf(Constants.CardType.CARD.ordinal()), 0);
        double sum3 = AnalysisHelper.getAggregate(monthlyAnalysis3.cardType, String.valueOf(Constants.CardType.CARD.ordinal()), 0);

        double sum = sum1 + sum2 + sum3;
        values.put(threemonth_credit_sum, new Result(sum, LV0));
        values.put(threemonth_str, new Result(makeThreeMonthStr()));

        double checkSum = AnalysisHelper.getAggregate(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CHECK.ordinal()), 0) + AnalysisHelper.getAggregate(monthlyAnalysis2.cardType, String.valueOf(Constants.CardType.CHECK.ordinal()), 0) + AnalysisHelper.getAggregate(monthlyAnalysis3.cardType, String.valueOf(Constants.CardType.CHECK.ordinal()), 0);
        double cashSum = AnalysisHelper.getAggregate(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CASH.ordinal()), 0) + AnalysisHelper.getAggregate(monthlyAnalysis2.cardType, String.valueOf(Constants.CardType.CASH.ordinal()), 0) + AnalysisHelper.getAggregate(monthlyAnalysis3.cardType, String.valueOf(Constants.CardType.CASH.ordinal()), 0);
        String str;
        // The larger total is listed first; on a tie the cash text comes first.
        if (checkSum > cashSum) {
            str = "체크 " + AnalysisHelper.getLv0Currency(checkSum) + ", 현금 " + AnalysisHelper.getLv0Currency(cashSum);
        } else {
            str = "현금 " + AnalysisHelper.getLv0Currency(cashSum) + ", 체크 " + AnalysisHelper.getLv0Currency(checkSum);
        }
        values.put(threemonth_sum_by_card_type, new Result(str));
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. For a run in May (4), i = 0, 1, 2 give
     * (12+1)%12+1 = 2, 3 and 4, that is "(2월, 3월, 4월)". For January (0) they give 10, 11 and 12,
     * with the +12 keeping the modulus positive.
     */
    private String makeThreeMonthStr() {

        Calendar firstCal = Calendar.getInstance();
        int thisMonth = firstCal.get(Calendar.MONTH);

        ArrayList<String> monthList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int m = ((12 + (thisMonth - (3 - i))) % 12) + 1;
            monthList.add(m + "월");
        }

        return "(" + TextUtils.join(", ", monthList) + ")";
    }

    /**
     * Ranks large categories by their combined three-month sum and writes the top three with each
     * one's share of the three-month total.
     */
    private void setThreeMonthCategory() {
        // getDivider returns only 1, 2 or 3.
        if (divider == 0) {
            return;
        }
        // Reads the per-month average that setThreeMonthAggregation stored, not the three-month
        // total.
        double allSum = values.get(three_month_avg).getAmount();
        HashMap<String, CategoryAvg> cateMap = new HashMap<>();
        calculateThreeMonth(new ArrayList<>(monthlyAnalysis1.lcode.values()), cateMap);
        calculateThreeMonth(new ArrayList<>(monthlyAnalysis2.lcode.values()), cateMap);
        calculateThreeMonth(new ArrayList<>(monthlyAnalysis3.lcode.values()), cateMap);
        ArrayList<CategoryAvg> cateList = new ArrayList<>(cateMap.values());
        AnalysisHelper.descCate(cateList);
        ArrayList<String> strValues = new ArrayList<>();
        int i = 0;
        while (i < cateList.size()) {
            if (i == 3) {
                break;
            }
            // Dividing by allSum, which is the total over divider, and then by divider again gives
            // each category's share of the whole total. For example, a total of 300000 with
            // divider 3 gives allSum 100000, and a category sum of 60000 gives 60/3 = 20.
            strValues.add((i+1) + "위" + " "
                    + cateList.get(i).getName()
                    + " (" + AnalysisHelper.getPercent((cateList.get(i).getSum() * 100 / allSum) / divider)
                    + ")"
            );
            i++;
        }

        // Here ",\n" is a real newline, unlike the literal backslash-n separators elsewhere in
        // this class.
        values.put(threemonth_avg_by_category, new Result(TextUtils.join(",\n", strValues)));

    }

    /**
     * Counts months from the oldest one that has spending. For example, (100, 50, 0) gives 2 and
     * (0, 0, 70) gives 3; all zero falls back to 3, which never makes the divisor 0.
     */
    private int getDivider(double sum1, double sum2, double sum3) {
        if (sum3 != 0) {
            return 3;
        }
        if (sum2 != 0) {
            return 2;
        }
        if (sum1 != 0) {
            return 1;
        }
        return 3;
    }

    /**
     * Adds each aggregate's sum into the CategoryAvg for its title, creating one on first sight,
     * so the same title from several months accumulates. Merging is by title, not by key.
     */
    private void calculateThreeMonth(ArrayList<AggregationValue> cateList, HashMap<String, CategoryAvg> map) {
        if (Utils.isEmpty(cateList)) {
            return;
        }

        for (AggregationValue large : cateList) {
            CategoryAvg categoryAvg = map.get(large.getTitle());
            if (categoryAvg == null) {
                categoryAvg = new CategoryAvg(large.getTitle());
            }
            categoryAvg.addSum(large.getSum());
            map.put(large.getTitle(), categoryAvg);
        }
    }

    /**
     * Writes date, day difference and, except for hospital, keyword for each last-spent analysis
     * that found a transaction. Without a match its keys keep earlier values.
     */
    private void setLastSpent() {
        if (hospital.lastTransaction != null) {
            values.put(last_hospital_date, new Result(hospital.lastTransaction.getTransaction().getSpentDate()));
            values.put(last_hospital_diff_day, new Result(hospital.difDay, FIRSTDOT));
        }
        if (movie.lastTransaction != null) {
            values.put(last_movie_date, new Result(movie.lastTransaction.getTransaction().getSpentDate()));
            values.put(last_movie_diff_day, new Result(movie.difDay, FIRSTDOT));
            values.put(last_movie_keyword, new Result(movie.lastTransaction.getTransaction().getKeyword()));
        }
        if (nail.lastTransaction != null) {
            values.put(last_nail_date, new Result(nail.lastTransaction.getTransaction().getSpentDate()));
            values.put(last_nail_diff_day, new Result(nail.difDay, FIRSTDOT));
            values.put(last_nail_keyword, new Result(nail.lastTransaction.getTransaction().getKeyword()));
        }
        if (hair.lastTransaction != null) {
            values.put(last_hair_date, new Result(hair.lastTransaction.getTransaction().getSpentDate()));
            values.put(last_hair_diff_day, new Result(hair.difDay, FIRSTDOT));
            values.put(last_hair_keyword, new Result(hair.lastTransaction.getTransaction().getKeyword()));
        }
    }

    /**
     * Records the transaction ids behind many displayed values, under the same keys, so each value
     * can be expanded into its transactions. Each list is rebuilt on every run.
     */
    private void setTranIds() {
        tranIds.put(last_nail_diff_day, AnalysisHelper.getTranIds(nail.filteredTransactions));
        tranIds.put(last_movie_diff_day, AnalysisHelper.getTranIds(movie.filteredTransactions));

        ArrayList<Integer> tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "2212"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis2.mcode, "2212"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis3.mcode, "2212"));
        // The ids under this count key come from mid code "2212" over three months, while
        // three_month_large_food_cnt's value counts large code "22".
        tranIds.put(three_month_large_food_cnt, tranIdsTmp);

        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "2411"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis2.mcode, "2411"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis3.mcode, "2411"));
        tranIds.put(three_month_mid_coffee_cnt, tranIdsTmp);

        // The morning subsets expose ids directly instead of through an aggregate map.
        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(monthlyAnalysis1.morningCoffeeSum.getIds());
        tranIdsTmp.addAll(monthlyAnalysis2.morningCoffeeSum.getIds());
        tranIdsTmp.addAll(monthlyAnalysis3.morningCoffeeSum.getIds());
        tranIds.put(three_month_mid_coffee_am_sum, tranIdsTmp);

        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(monthlyAnalysis1.morningTaxiSum.getIds());
        tranIdsTmp.addAll(monthlyAnalysis2.morningTaxiSum.getIds());
        tranIdsTmp.addAll(monthlyAnalysis3.morningTaxiSum.getIds());
        tranIds.put(three_month_mid_taxi_am_sum, tranIdsTmp);

        tranIds.put(last_hair_diff_day, AnalysisHelper.getTranIds(hair.filteredTransactions));

        tranIds.put(month_1_mid_coffee_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "2411"));
        tranIds.put(month_1_mid_alcohol_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "2613"));
        tranIds.put(month_1_mid_mart_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "3216"));
        tranIds.put(month_1_mid_convenience_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "3211"));
        tranIds.put(month_1_mid_taxi_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "6216"));
        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CARD.ordinal())));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis2.cardType, String.valueOf(Constants.CardType.CARD.ordinal())));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis3.cardType, String.valueOf(Constants.CardType.CARD.ordinal())));

        tranIds.put(threemonth_credit_sum, tranIdsTmp);

        tranIds.put(month_0_sum_credit, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis0.cardType, String.valueOf(Constants.CardType.CARD.ordinal())));
        tranIds.put(month_1_sum_credit, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.cardType, String.valueOf(Constants.CardType.CARD.ordinal())));
        // A missing max-date value skips the put, so the previous id list stays under max_date.
        if (monthlyAnalysis0.maxDateValue != null) {
            tranIds.put(max_date, monthlyAnalysis0.maxDateValue.getTranIds());
        }
        if (monthlyAnalysis1.maxDateValue != null) {
            tranIds.put(last_max_date, monthlyAnalysis1.maxDateValue.getTranIds());
        }
        tranIds.put(week_0_sum, AnalysisHelper.getAggregatedTranIds(weeklyAnalysis0.weekly, ""));
        tranIds.put(week_1_sum, AnalysisHelper.getAggregatedTranIds(weeklyAnalysis1.weekly, ""));
        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.month, ""));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis2.month, ""));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis3.month, ""));
        tranIds.put(three_month_sum, tranIdsTmp);
        tranIds.put(month_0_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis0.month, ""));
        tranIds.put(last_hospital_date, AnalysisHelper.getTranIds(hospital.filteredTransactions));

        tranIds.put(month_1_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.month, ""));
        tranIds.put(yesterday_sum, AnalysisHelper.getAggregatedTranIds(dailyAnalysis1.yesterday, ""));
        tranIds.put(yesterday_alcohol_sum, AnalysisHelper.getAggregatedTranIds(dailyAnalysis1.alcohol, ""));

        // The CAC ids combine large codes "22", "24" and "26" of month 0.
        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis0.lcode, "22"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis0.lcode, "24"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis0.lcode, "26"));
        tranIds.put(cac_sum, tranIdsTmp);

        tranIdsTmp = new ArrayList<>();
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis1.mcode, "5612"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis2.mcode, "5612"));
        tranIdsTmp.addAll(AnalysisHelper.getAggregatedTranIds(monthlyAnalysis3.mcode, "5612"));
        tranIds.put(three_month_book_sum, tranIdsTmp);

        tranIds.put(month_0_mid_coffee_sum, AnalysisHelper.getAggregatedTranIds(monthlyAnalysis0.mcode, "2411"));

    }

    /**
     * For each joined content with id 137, 138, 23 or 24, adds Analysis cards built from month 0
     * (137, 138) or month 1 (23, 24) to commonAnalysis. It mutates and returns the array it was
     * given; other ids are ignored.
     */
    SparseArray<ArrayList<Analysis>> loadCommonCategory(SparseArray<ArrayList<Analysis>> commonAnalysis, ArrayList<JoinedContent> commonCategory) {
        for (JoinedContent category : commonCategory) {
            // Keyword cards (137, 23) and mid-category cards (138, 24) differ only in builder and
            // month; only 24 passes isLast, which adds the month to the large text.
            switch (category.getContent().getId()) {
                case 137:
                    setCommonCategoryKeyword(monthlyAnalysis0, commonAnalysis, category);
                    break;
                case 138:
                    setCommonCategoryMid(monthlyAnalysis0, commonAnalysis, category, false);
                    break;
                case 23:
                    setCommonCategoryKeyword(monthlyAnalysis1, commonAnalysis, category);
                    break;
                case 24:
                    setCommonCategoryMid(monthlyAnalysis1, commonAnalysis, category, true);
                    break;
            }
        }

        return commonAnalysis;
    }

    /**
     * For the first three large categories in AnalysisHelper.desc order, builds a card naming the
     * category total and its top keyword with that keyword's sum, filed under the category key.
     */
    private void setCommonCategoryKeyword(MonthlyAnalysis monthlyAnalysis, SparseArray<ArrayList<Analysis>> commonAnalysis, JoinedContent category) {
        ArrayList<AggregationValue> largeList = new ArrayList<>(monthlyAnalysis.lcode.values());

        AnalysisHelper.desc(largeList);
        int index = 0;
        for (AggregationValue large : largeList) {
            // index advances for every inspected category, including skipped ones, so at most the
            // first three are considered even if none qualifies.
            if (index == 3) break;
            // A key that does not parse as an int, or a content template that does not match its
            // arguments, throws into the empty catch, so only that category is skipped.
            try {
                // Categories with one transaction or fewer get no card.
                if (large.getCnt() > 1) {
                    int key = Integer.parseInt(large.getKey());
                    // The top-keyword lookup uses the category title, while the card is filed
                    // under the numeric key.
                    CategoryMax keywordMax = monthlyAnalysis.maxKeywordsByCategory.get(large.getTitle());
                    if (keywordMax != null) {
                        String cateNameStr = large.getTitle();
                        String categorySum = AnalysisHelper.getLv0Currency(large.getSum());
                        String keywordSum = keywordMax.getKeyword() + " (" + AnalysisHelper.getLv0Currency(keywordMax.getSum()) + ")";
                        String largeImg = AnalysisHelper.getLargeImages(key + "", true);
                        // lContent is formatted with the category name and its total, and mContent
                        // with the keyword text and its sum in parentheses.
                        String lContent = String.format(category.getContent().getlContent(), cateNameStr, categorySum);
                        String mContent = String.format(category.getContent().getmContent(), keywordSum);
                        Analysis analysis = new Analysis(category.getContent().getId(), largeImg, cateNameStr, lContent, mContent, large.getTranIds(), category.getContent().getCategoryPriority());
                        // Several cards can share a key, for example from two content ids, so they
                        // are appended to one list per key.
                        ArrayList<Analysis> largeCateAnalysis = commonAnalysis.get(key);
                        if (largeCateAnalysis == null) {
                            largeCateAnalysis = new ArrayList<>();
                        }
                        largeCateAnalysis.add(analysis);
                        commonAnalysis.put(key, largeCateAnalysis);
                    }
                }
            }catch (Exception e){}
            index++;
        }
    }

    /**
     * For each of the first three large categories, lists up to three mid categories under it with
     * sum and share, and builds a card only when at least two such lines exist. isLast adds the
     * month label to the large text.
     */
    private void setCommonCategoryMid(MonthlyAnalysis monthlyAnalysis, SparseArray<ArrayList<Analysis>> commonAnalysis, JoinedContent category, boolean isLast) {
        ArrayList<AggregationValue> largeList = new ArrayList<>(monthlyAnalysis.lcode.values());

        AnalysisHelper.desc(largeList);
        ArrayList<AggregationValue> midList = new ArrayList<>(monthlyAnalysis.mcode.values());
        AnalysisHelper.desc(midList);
        int index = 0;
        // monthStr from the analysis plus the 월 suffix; it is used only when isLast is true.
        String monthStr = monthlyAnalysis.monthStr + "월";
        String lContent;
        for (AggregationValue large : largeList) {
            if (index == 3) break;
            try {
                if (large.getCnt() > 1) {
                    String mContents;
                    String largeImg = "";
                    ArrayList<String> strList = new ArrayList<>();
                    int midIndex = 1;
                    // Parsed before the mid scan, so a non-numeric key throws into the catch and
                    // the whole category is skipped.
                    int key = Integer.parseInt(large.getKey());
                    String cateNameStr = large.getTitle();
                    String categorySum = AnalysisHelper.getLv0Currency(large.getSum());

                    for (AggregationValue mid : midList) {
                        // A mid key belongs to a large key when its first two characters equal it.
                        // For example, "2411" belongs to "24". A mid key shorter than two
                        // characters throws and is caught at the category level.
                        if (!large.getKey().equals(mid.getKey().substring(0, 2))) {
                            continue;
                        }

                        // midIndex starts at 1 and doubles as the rank text, so 4 ends the list
                        // after three.
                        if (midIndex == 4) {
                            break;
                        }

                        // The image comes from the first, highest-ranked matching mid.
                        if (midIndex == 1) {
                            largeImg = AnalysisHelper.getMidImg(mid.getKey());
                        }
                        // Share of the parent category. For example, a mid sum of 40000 under a
                        // 100000 category gives 40.
                        double percent = ((mid.getSum() * 100) / large.getSum());
                        String strValue = midIndex + "위 " + mid.getTitle() + "(" + AnalysisHelper.getLv0Currency(mid.getSum()) + ", " + AnalysisHelper.getPercent(percent) + ")";
                        strList.add(strValue);
                        midIndex++;
                    }
                    // This continue skips the index++ below, so a category with fewer than two
                    // matching mids does not use up one of the three slots.
                    if (strList.size() < 2) {
                        continue;
                    }
                    // Comma plus a literal backslash and n, the same separator as large_top_n.
                    mContents = TextUtils.join(",\\n", strList);
                    // The card is built only when the large template, the category name and the
                    // joined list are all non-empty.
                    if (!TextUtils.isEmpty(category.getContent().getlContent()) && !TextUtils.isEmpty(cateNameStr) && !TextUtils.isEmpty(mContents)) {
                        // With isLast the template takes month, name and total; otherwise name and
                        // total.
                        if (isLast) {
                            lContent = String.format(category.getContent().getlContent(), monthStr, cateNameStr, categorySum);
                        } else {
                            lContent = String.format(category.getContent().getlContent(), cateNameStr, categorySum);
                        }
                        String mContent = String.format(category.getContent().getmContent(), mContents);

                        Analysis analysis = new Analysis(category.getContent().getId(), largeImg, cateNameStr, lContent, mContent, large.getTranIds(), category.getContent().getCategoryPriority());

                        ArrayList<Analysis> midCateAnalysis = commonAnalysis.get(key);
                        if (midCateAnalysis == null) {
                            midCateAnalysis = new ArrayList<>();
                        }
                        midCateAnalysis.add(analysis);
                        commonAnalysis.put(key, midCateAnalysis);
                    }
                }
            }catch (Exception e){}
            // Also reached after the empty catch, so a category that throws still uses one of the
            // three slots.
            index++;
        }

    }
}
