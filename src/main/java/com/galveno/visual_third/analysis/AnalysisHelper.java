/*
 * Static helpers for spending analysis. They narrow lists of Transaction records by date window,
 * category code or hour of day, group them into AggregationValue buckets under joined field keys,
 * and read sums, counts, averages and transaction ids back out of those buckets. Condition checks
 * and text templating read precomputed results from the shared static maps FunctionMap.values and
 * FunctionMap.tranIds, so those maps must be filled before isSatisfied, getContent, getValue,
 * getFuncAmount or getTranIds(JoinedContent) can return anything other than their defaults. The
 * remaining methods format amounts as display strings, sort result lists in place, and map counts,
 * weekly averages and category codes to labels and image resource names.
 */
package com.galveno.visual_third.analysis;

import android.text.TextUtils;

import com.galveno.visual_third.entity.Condition;
import com.galveno.visual_third.entity.JoinedContent;
import com.galveno.visual_third.model.analysis.AggregationValue;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.CAC;
import com.galveno.visual_third.model.analysis.CategoryAvg;
import com.galveno.visual_third.model.analysis.Morning;
import com.galveno.visual_third.model.analysis.Result;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AnalysisHelper {
    /**
     * Separator between the parts of an aggregation key built by makeKey. A caller that looks up a
     * bucket with getAggregate must join its lookup values with the same character and in the same
     * order as the key types it passed to aggregate.
     */
    static final String KEY_DELIMITER = ";";

    /**
     * Groups transactions into buckets keyed by makeKey and accumulates spent money, a count and
     * the transaction ids for each bucket. For example, two transactions that share a key and
     * spend 3000 and 5000 end up in one bucket with sum 8000, cnt 2 and both ids. With no key
     * types, every transaction gets the empty key, so everything lands in a single bucket whose
     * title is empty.
     */
    static HashMap<String, AggregationValue> aggregate(ArrayList<Transaction> transactions, int... keys) {
        HashMap<String, AggregationValue> results = new HashMap<>();

        for (Transaction transaction : transactions) {
            String key = makeKey(transaction, keys);
            AggregationValue aggregation = results.get(key);

            // An existing bucket is updated in place, and setAvg runs after the sum and count
            // change so that the average reflects both.
            if (aggregation != null) {
                aggregation.setSum(aggregation.getSum() + transaction.getTransaction().getSpentMoney());
                aggregation.setCnt(aggregation.getCnt() + 1);
                aggregation.setAvg();
                aggregation.getTranIds().add(transaction.getTransaction().getId());
            } else {
                ArrayList<Integer> tranIds = new ArrayList<>();
                tranIds.add(transaction.getTransaction().getId());
                // A new bucket starts with the spent money as both its sum and its average and a
                // count of 1.
                aggregation = new AggregationValue(key,
                        transaction.getTransaction().getSpentMoney(),
                        1,
                        transaction.getTransaction().getSpentMoney(),
                        tranIds
                );
                // The title is taken only from the first key type, and only when the bucket is
                // created. Later transactions in the same bucket do not change it.
                aggregation.setTitle(getTitle(transaction, keys.length > 0 ? keys[0] : 0));
            }

            // The put is only needed for new buckets; for an existing bucket it stores the same
            // object again.
            results.put(key, aggregation);
        }

        return results;
    }

    // key types: 1 date, 2 large code, 3 medium code, 4 card type, 5 franchise, 6 keyword, 7 day
    private static String makeKey(Transaction transaction, int... keys) {
        // Each requested key type adds exactly one part, so the position of a part in the joined
        // key always matches the position of its type in keys.
        ArrayList<String> aggregateKey = new ArrayList<>();
        for (int key : keys) {
            switch (key) {
                case 1:
                    aggregateKey.add(Utils.getYMD(transaction.getTransaction().getSpentDate()));
                    break;
                case 2:
                    aggregateKey.add(transaction.getCategory().getLargeCode());
                    break;
                case 3:
                    aggregateKey.add(transaction.getCategory().getLargeMediumCode());
                    break;
                case 4:
                    // Concatenating with an empty string turns any value, including null, into
                    // text, so a missing franchise or keyword becomes the text "null" inside the
                    // key.
                    aggregateKey.add(transaction.getCard().getType() + "");
                    break;
                case 5:
                    aggregateKey.add(transaction.getTransaction().getFranchise() + "");
                    break;
                case 6:
                    aggregateKey.add(transaction.getTransaction().getKeyword() + "");
                    break;
                case 7:
                    // Key type 7 produces the same date text as key type 1. The two differ only in
                    // getTitle, where 7 also supplies the date as the bucket title.
                    aggregateKey.add(Utils.getYMD(transaction.getTransaction().getSpentDate()) + "");
                    break;
                default:
                    // An unknown key type still adds an empty part, which keeps the positions of
                    // the later parts stable.
                    aggregateKey.add("");

            }
        }
        return TextUtils.join(KEY_DELIMITER, aggregateKey);
    }

    /**
     * Produces a bucket title from the transaction for a single key type. Date (1), franchise (5)
     * and unknown types give an empty title, and keyword (6) returns the raw keyword, which may be
     * null.
     */
    private static String getTitle(Transaction transaction, int key) {
        String title;
        switch (key) {
            case 1:
                title = "";
                break;
            case 2:
                title = transaction.getCategory().getLarge();
                break;
            case 3:
                title = transaction.getCategory().getMedium();
                break;
            case 4:
                title = transaction.getCard().getType() + "";
                break;
            case 5:
                title = "";
                break;
            case 6:
                title = transaction.getTransaction().getKeyword();
                break;
            case 7:
                title = Utils.getYMD(transaction.getTransaction().getSpentDate());
                break;
            default:
                title = "";

        }
        return title;
    }

    /**
     * Returns the 1-based calendar month that lies a given number of months before now. Calendar
     * rolls the year, so in January with before 1 the result is 12.
     */
    static int getMonth(int before) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, before * -1);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Keeps transactions whose spent date falls in the analysis window that Utils computes from
     * today's year, today's 1-based month, the month offset and the starting day of a period. A
     * date equal to the window start passes, and the window end is tested only through gtDate.
     */
    static ArrayList<Transaction> filterTransactions(ArrayList<Transaction> transactions, int before, int startDay) {
        ArrayList<Transaction> filteredTransaction = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        String[] dateRange = Utils.getDateRangeAnalysis(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                before,
                startDay);
        for (Transaction transaction : transactions) {
            if ((Utils.equalsDate(dateRange[0], transaction.getTransaction().getSpentDate()) || Utils.ltDate(dateRange[0], transaction.getTransaction().getSpentDate()))
                    && Utils.gtDate(dateRange[1], transaction.getTransaction().getSpentDate())) {
                filteredTransaction.add(transaction);
            }
        }
        return filteredTransaction;
    }

    /**
     * Sums the spending of transactions whose dates pass compareDate against the date a given
     * number of months before today. Calendar.add clamps the day to the length of the target
     * month, so on 31 March with before 1 the reference date is the last day of February.
     */
    static double getSamePeriodSum(ArrayList<Transaction> transactions, int before) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, before * -1);
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (Utils.compareDate(transaction.getTransaction().getSpentDate(), Utils.getYMD(calendar))) {
                sum += transaction.getTransaction().getSpentMoney();
            }
        }
        return sum;
    }

    /**
     * Keeps transactions whose spent date lies between the two bounds that
     * Utils.getDailyDateRanges gives for the offset. compareDate is applied in both directions, so
     * each bound is checked once against the spent date.
     */
    static ArrayList<Transaction> filterTransactionsDaily(ArrayList<Transaction> transactions, int before) {
        ArrayList<Transaction> filteredTransactions = new ArrayList<>();
        ArrayList<String> dateRanges = Utils.getDailyDateRanges(before);
        for (Transaction transaction : transactions) {
            if (Utils.compareDate(dateRanges.get(0), transaction.getTransaction().getSpentDate())
                    && Utils.compareDate(transaction.getTransaction().getSpentDate(), dateRanges.get(1))) {
                filteredTransactions.add(transaction);
            }
        }
        return filteredTransactions;
    }

    /**
     * Same bounds test as the daily filter, but the two bounds come from
     * Utils.getWeeklyDateRanges.
     */
    static ArrayList<Transaction> filterTransactionsWeekly(ArrayList<Transaction> transactions, int before) {
        ArrayList<Transaction> filteredTransactions = new ArrayList<>();
        ArrayList<String> dateRanges = Utils.getWeeklyDateRanges(before);
        for (Transaction transaction : transactions) {
            if (Utils.compareDate(dateRanges.get(0), transaction.getTransaction().getSpentDate())
                    && Utils.compareDate(transaction.getTransaction().getSpentDate(), dateRanges.get(1))) {
                filteredTransactions.add(transaction);
            }
        }
        return filteredTransactions;
    }

    /**
     * Spans twelve weekly ranges in one pass: the start of the range twelve weeks back up to the
     * end of the range one week back.
     */
    static ArrayList<Transaction> filterTransactions12Weekly(ArrayList<Transaction> transactions) {
        ArrayList<Transaction> filteredTransactions = new ArrayList<>();
        String dateFrom = Utils.getWeeklyDateRanges(12).get(0);
        String dateTo = Utils.getWeeklyDateRanges(1).get(1);
        Utils.LOGD("filterTransactions12Weekly", "dateFrom" + dateFrom + "dateTo" + dateTo);
        for (Transaction transaction : transactions) {
            if (Utils.compareDate(dateFrom, transaction.getTransaction().getSpentDate())
                    && Utils.compareDate(transaction.getTransaction().getSpentDate(), dateTo)) {
                filteredTransactions.add(transaction);
            }
        }
        return filteredTransactions;
    }

    /**
     * Keeps a transaction only if its medium category code text equals each given code. With no
     * codes, the inner loop never runs, so every transaction is kept.
     */
    static ArrayList<Transaction> filterTransactionsMcode(ArrayList<Transaction> transactions, int... mcodes) {
        ArrayList<Transaction> filteredTransactions = new ArrayList<>();
        for (Transaction transaction : transactions) {
            boolean isMatched = true;
            for (int mcode : mcodes) {
                if (!String.valueOf(mcode).equals(transaction.getCategory().getLargeMediumCode())) {
                    isMatched = false;
                    break;
                }
            }
            if (isMatched) {
                filteredTransactions.add(transaction);
            }
        }
        return filteredTransactions;
    }

    /**
     * Selects transactions whose date, formatted by Utils.getYMD, is exactly the given date text.
     * The date argument must therefore use the same format that getYMD produces.
     */
    static ArrayList<Transaction> filterTransactionsByDate(ArrayList<Transaction> transactions, String date) {
        ArrayList<Transaction> filteredTransactions = new ArrayList<>();
        for (Transaction transaction : transactions) {
            if (date.equals(Utils.getYMD(transaction.getTransaction().getSpentDate()))) {
                filteredTransactions.add(transaction);
            }
        }
        return filteredTransactions;
    }

    /**
     * Sums the spending in one large category up to a date. The numeric code is turned into text
     * so it can be compared with the stored large code, and the spent date is reduced to its day
     * before compareDateBefore tests it.
     */
    static double getSumByLcode(ArrayList<Transaction> transactions, int lCode, String date) {
        double sum = 0;
        for (Transaction transaction : transactions) {
            if (String.valueOf(lCode).equals(transaction.getCategory().getLargeCode())
                    && Utils.compareDateBefore(Utils.getYMD(transaction.getTransaction().getSpentDate()), date)) {
                sum += transaction.getTransaction().getSpentMoney();
            }
        }
        return sum;
    }

    /**
     * Totals spending in one medium category between 07:00 and 09:59, and collects the ids of the
     * transactions that count. A transaction at 10:00 is excluded because the upper bound is
     * exclusive.
     */
    static Morning getMorningSum(ArrayList<Transaction> transactions, int mcode) {
        int fromHour = 7;
        int toHour = 10;
        double sum = 0;
        ArrayList<Integer> ids = new ArrayList<>();
        for (Transaction transaction : transactions) {
            try {
                if (String.valueOf(mcode).equals(transaction.getCategory().getLargeMediumCode())) {
                    Calendar calendar = Utils.toCalendar(transaction.getTransaction().getSpentDate());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (fromHour <= hour && hour < toHour) {
                        sum += transaction.getTransaction().getSpentMoney();
                        ids.add(transaction.getTransaction().getId());
                    }
                }
            } catch (Exception e) {
            }
        }
        return new Morning(sum, ids);
    }

    /**
     * Returns the transaction with the largest spent money, or null for an empty list. On equal
     * amounts, the candidate replaces the current pick when compareDatetime(current, candidate)
     * holds; when the two datetimes are equal instead, the higher id wins.
     */
    static Transaction getMaxKeyword(ArrayList<Transaction> transactions) {
        Transaction maxTransaction = null;
        for (Transaction transaction : transactions) {
            if (maxTransaction == null) {
                maxTransaction = transaction;
            } else {
                if (maxTransaction.getTransaction().getSpentMoney() < transaction.getTransaction().getSpentMoney()) {
                    maxTransaction = transaction;
                    // The continue skips the tie checks below, because a larger amount already
                    // decided the pick.
                    continue;
                }

                if (maxTransaction.getTransaction().getSpentMoney() == transaction.getTransaction().getSpentMoney()) {
                    if (Utils.compareDatetime(maxTransaction.getTransaction().getSpentDate(), transaction.getTransaction().getSpentDate())) {
                        maxTransaction = transaction;
                    } else {
                        if (Utils.equalsDatetime(maxTransaction.getTransaction().getSpentDate(), transaction.getTransaction().getSpentDate())) {
                            if (maxTransaction.getTransaction().getId() < transaction.getTransaction().getId()) {
                                maxTransaction = transaction;
                            }
                        }
                    }
                }
            }
        }
        return maxTransaction;
    }

    /**
     * Picks a transaction by spent datetime alone, using the same datetime and id tie-breaking as
     * getMaxKeyword. It returns null for an empty list.
     */
    static Transaction getMaxSpentDate(ArrayList<Transaction> transactions) {
        Transaction maxTransaction = null;
        for (Transaction transaction : transactions) {
            if (maxTransaction == null) {
                maxTransaction = transaction;
            } else {
                if (Utils.compareDatetime(maxTransaction.getTransaction().getSpentDate(), transaction.getTransaction().getSpentDate())) {
                    maxTransaction = transaction;
                } else {
                    if (Utils.equalsDatetime(maxTransaction.getTransaction().getSpentDate(), transaction.getTransaction().getSpentDate())) {
                        if (maxTransaction.getTransaction().getId() < transaction.getTransaction().getId()) {
                            maxTransaction = transaction;
                        }
                    }
                }
            }
        }
        return maxTransaction;
    }

    /**
     * Evaluates a stored condition by comparing its standard value with the results of the
     * function keys listed in the condition. A null condition, a missing or empty first result, an
     * unknown operator, or any parse or index failure yields false instead of an exception.
     */
    static boolean isSatisfied(Condition condition) {
        try {
            if (condition == null) {
                return false;
            }
            // Each function key is an integer id that is looked up in FunctionMap.values. Missing
            // ids give empty text, and an empty first value stops the check early.
            String[] values = getValues(condition.getFuncKeys().split(","));
            if (values == null || values.length == 0 || TextUtils.isEmpty(values[0])) {
                return false;
            }
            switch (condition.getFuncType()) {
                // The standard is always the left operand. With "<", a standard of 100 and a value
                // of 150, the test is 100 < 150, so the condition is true when the computed value
                // exceeds the standard.
                case "=":
                    return Double.parseDouble(condition.getStandard()) == Double.parseDouble(values[0]);
                case "<":
                    return Double.parseDouble(condition.getStandard()) < Double.parseDouble(values[0]);
                case ">":
                    return Double.parseDouble(condition.getStandard()) > Double.parseDouble(values[0]);
                case ">=":
                    return Double.parseDouble(condition.getStandard()) >= Double.parseDouble(values[0]);
                case "<=":
                    return Double.parseDouble(condition.getStandard()) <= Double.parseDouble(values[0]);
                case "!=":
                    return Double.parseDouble(condition.getStandard()) != Double.parseDouble(values[0]);
                // The function forms scale the first value by the standard and compare it with the
                // second value. With values 200 and 500 and a standard of 2, "function*<" tests
                // 400 < 500, which is true. If the condition lists only one key, values[1] throws
                // and the catch returns false.
                case "function*<":
                    return (Double.parseDouble(values[0]) * Double.parseDouble(condition.getStandard())) < Double.parseDouble(values[1]);
                case "function*>":
                    return (Double.parseDouble(values[0]) * Double.parseDouble(condition.getStandard())) > Double.parseDouble(values[1]);
                case "date=":
                    return Utils.equalsDate(condition.getStandard(), values[0]);
                case "date<":
                    return Utils.ltDate(condition.getStandard(), values[0]);
                case "date>":
                    return Utils.gtDate(condition.getStandard(), values[0]);
                case "date<=":
                    return Utils.compareDate(condition.getStandard(), values[0]);
                case "date>=":
                    return Utils.compareDate(values[0], condition.getStandard());
                // These operators ignore the standard and the function values and depend only on
                // the current day.
                case "odd":
                    return Utils.isOddDay();
                case "even":
                    return Utils.isEvenDay();
                case "True":
                    return true;
                case "isEmpty":
                    if ("0".equals(condition.getStandard())) {
                        return !(TextUtils.isEmpty(values[0]));
                    } else {
                        return TextUtils.isEmpty(values[0]);
                    }
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resolves each function key to its display value text, keeping the order of the keys. The
     * keys are parsed as they are, without trimming, so a key with a space throws
     * NumberFormatException, and isSatisfied then returns false.
     */
    private static String[] getValues(String[] keys) {
        String[] funcResults = new String[keys.length];
        int i = 0;
        for (String key : keys) {
            funcResults[i] = getFuncValue(Integer.parseInt(key));
            i++;
        }
        return funcResults;
    }

    /**
     * Fills the format placeholders of a content template with the display values of the listed
     * function keys, in the order the keys are listed. An empty key string or "none" returns the
     * template unchanged, and any key that has no result throws, so the caller must handle the
     * failure.
     */
    static String getContent(String content, String funcKey) throws Exception {
        if (!TextUtils.isEmpty(funcKey) && !"none".equals(funcKey)) {
            String[] funcKeys = funcKey.split(",");
            String[] values = new String[funcKey.length()];
            for (int i = 0; i < funcKeys.length; i++) {
                // Spaces are removed before parsing here, so a key list such as "3, 4" is
                // accepted.
                Result result = FunctionMap.values.get(Integer.parseInt(funcKeys[i].replace(" ", "")));
                if (result == null) {
                    throw new Exception();
                }
                values[i] = result.getDisplayValue();
            }
            return String.format(content, (Object[]) values);
        } else {
            return content;
        }
    }

    /**
     * Treats a numeric image string as a function key and returns that function's value when it is
     * not empty. Non-numeric text, or a key with no value, comes back unchanged, so a literal
     * resource name passes straight through.
     */
    static String getValue(String image) {
        try {
            int key = Integer.parseInt(image);
            String imagePath = getFuncValue(key);
            return TextUtils.isEmpty(imagePath) ? image : imagePath;
        } catch (NumberFormatException e) {
            return image;
        }
    }

    /**
     * Collects the transaction ids stored for each comma-separated raw key of the content, in key
     * order, and keeps any duplicates. If parsing or a lookup fails partway, the ids gathered so
     * far are returned.
     */
    static ArrayList<Integer> getTranIds(JoinedContent content) {
        ArrayList<Integer> tranIds = new ArrayList<>();
        try {
            String[] rawKeys = content.getContent().getRawKeys().split(",");
            for (String rawKey : rawKeys) {
                ArrayList<Integer> keyTranIds = FunctionMap.tranIds.get(Integer.parseInt(rawKey));
                if (!Utils.isEmpty(keyTranIds)) {
                    tranIds.addAll(keyTranIds);
                }
            }
            return tranIds;
        } catch (Exception e) {
            return tranIds;
        }

    }

    /**
     * Shared formatters. The first groups thousands with no decimals, for example 1234567 becomes
     * "1,234,567"; the second also allows at most one decimal digit.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("###,###");
    private static final DecimalFormat decimalFormatWithDot = new DecimalFormat("###,###.#");

    /**
     * Amounts below 1000 are shown in plain won, and larger amounts in units of ten thousand with
     * one decimal. For example, 999.6 rounds to "1,000원", while 12000 becomes "1.2만원" and 5000 is
     * not shown here because it is below the threshold only if under 1000.
     */
    public static String getLv0Currency(double amount) {
        if (amount < 1000) {
            return decimalFormat.format(amount) + "원";
        } else {
            return decimalFormatWithDot.format(amount / 10000) + "만원";
        }
    }

    public static String getNumber(double amount) {
        return decimalFormat.format(amount) + "원";
    }

    public static String getPercent(double value) {
        // Zero gets a fixed text with a space before the sign. Other values drop trailing zeros,
        // so 12.0 becomes "12%" and 12.34 becomes "12.3%".
        if (value == 0) {
            return "0.0 %";
        } else {
            return decimalFormatWithDot.format(value) + "%";
        }
    }

    public static String getCnt(double value, String unit) {
        return decimalFormatWithDot.format(value) + unit;
    }

    public static String getNumberFirst(double value) {
        return decimalFormatWithDot.format(value);
    }

    /**
     * Maps a count to a pair made of a display label and an image resource name. For example, 4
     * falls in the range from 3 to 5 and gives the stress-relief type. A negative count matches
     * none of the ranges and falls through to the no-alcohol pair.
     */
    static String[] getAlcoholType(int cnt) {
        if (cnt == 0) {
            return new String[]{"비음주", "lv0_alcohol_type_no_alcohol"};
        } else if (0 < cnt && cnt <= 2) {
            return new String[]{"건강 중시형", "lv0_alcohol_type_healthy"};
        } else if (2 < cnt && cnt <= 5) {
            return new String[]{"스트레스 해소", "lv0_alcohol_type_stress_down"};
        } else if (5 < cnt && cnt <= 8) {
            return new String[]{"애주가형", "lv0_alcohol_type_lover"};
        } else if (8 < cnt) {
            return new String[]{"밥보다 술", "lv0_alcohol_type_prefer_al"};
        } else {
            return new String[]{"비음주", "lv0_alcohol_type_no_alcohol"};
        }
    }

    /**
     * Maps a weekly average to a pair made of a country label and its typical weekly cup count.
     * Each band includes its upper bound, so 14 maps to the 13-cup entry and 12 does too, while
     * anything up to 0.97, including zero and negative values, gets the last pair.
     */
    static String[] getCoffeeCountry(double weekAvg) {
        if (23 < weekAvg) {
            return new String[]{"노르웨이", "25잔/1주일"};
        } else if (20 < weekAvg && weekAvg <= 23) {
            return new String[]{"스위스", "22잔/1주일"};
        } else if (17 < weekAvg && weekAvg <= 20) {
            return new String[]{"캐나다", "19잔/1주일"};
        } else if (14 < weekAvg && weekAvg <= 17) {
            return new String[]{"브라질", "16잔/1주일"};
        } else if (11.8 < weekAvg && weekAvg <= 14) {
            return new String[]{"미국", "13잔/1주일"};
        } else if (8.5 < weekAvg && weekAvg <= 11.8) {
            return new String[]{"일본", "11잔/1주일"};
        } else if (5.5 < weekAvg && weekAvg <= 8.5) {
            return new String[]{"한국", "6잔/1주일"};
        } else if (3 < weekAvg && weekAvg <= 5.5) {
            return new String[]{"러시아", "5잔/1주일"};
        } else if (2.2 < weekAvg && weekAvg <= 3) {
            return new String[]{"태국", "3잔/1주일"};
        } else if (0.97 < weekAvg && weekAvg <= 2.2) {
            return new String[]{"이집트", "2잔/1주일"};
        } else {
            return new String[]{"인도", "1잔 이하/1주일"};
        }
    }


    // agType: 0 sum, 1 count, 2 average
    static double getAggregate(HashMap<String, AggregationValue> map, String key, int agType) {
        double result = 0;
        try {
            if (map == null || map.get(key) == null) {
                return result;
            }
            switch (agType) {
                case 0:
                    result = map.get(key).getSum();
                    break;
                case 1:
                    result = map.get(key).getCnt();
                    break;
                case 2:
                    result = map.get(key).getAvg();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the stored id list of the bucket itself rather than a new list, or a fresh empty
     * list when the map or the key is missing.
     */
    static ArrayList<Integer> getAggregatedTranIds(HashMap<String, AggregationValue> map, String key) {
        try {
            if (map != null && map.get(key) != null) {
                return map.get(key).getTranIds();
            }
        } catch (Exception e) {
        }

        return new ArrayList<>();
    }

    /**
     * Relative change of first against divider, in percent. For first 150 and divider 100 the
     * result is 50; for first 50 and divider -100 it is (150 × 100) / 100 = 150, because the
     * divider is taken as an absolute value. A zero divider gives 0 instead of dividing.
     */
    static double getPercentValue(double first, double divider) {
        if (divider == 0) {
            return 0;
        } else {
            return ((first - divider) * 100) / Math.abs(divider);
        }
    }

    /**
     * This sort and the ones below reorder the list in place. Collections.sort is stable, so items
     * with equal values keep their earlier relative order.
     */
    static void descCate(ArrayList<CategoryAvg> values) {
        Collections.sort(values, new Comparator<CategoryAvg>() {
            @Override
            public int compare(CategoryAvg f1, CategoryAvg f2) {
                return Double.compare(f2.getSum(), f1.getSum());
            }

        });
    }

    static void desc(ArrayList<AggregationValue> values) {
        Collections.sort(values, new Comparator<AggregationValue>() {
            @Override
            public int compare(AggregationValue f1, AggregationValue f2) {
                return Double.compare(f2.getSum(), f1.getSum());
            }

        });
    }

    /**
     * Sorts by category priority, largest first.
     */
    static void descAnalysis(ArrayList<Analysis> values) {
        Collections.sort(values, new Comparator<Analysis>() {
            @Override
            public int compare(Analysis f1, Analysis f2) {
                return Double.compare(f2.getCategoryPriority(), f1.getCategoryPriority());
            }

        });
    }

    static void descCAC(ArrayList<CAC> values) {
        Collections.sort(values, new Comparator<CAC>() {
            @Override
            public int compare(CAC f1, CAC f2) {
                return Double.compare(f2.getSum(), f1.getSum());
            }

        });
    }

    /**
     * The only ascending sort here: the smallest sum comes first.
     */
    public static void asc(ArrayList<CAC> values) {
        Collections.sort(values, new Comparator<CAC>() {
            @Override
            public int compare(CAC f1, CAC f2) {
                return Double.compare(f1.getSum(), f2.getSum());
            }

        });
    }

    /**
     * Picks an image name for a large category code given as text. Without random selection it
     * always returns the first entry, which is that category's "_else" name. A code that cannot be
     * parsed returns an empty string.
     */
    static String getLargeImages(String lcode, boolean isRandom) {
        try {
            String[] images = getLargeImages(Integer.parseInt(lcode));
            // Arrays.asList writes through to a freshly built array, so shuffling reorders only
            // this call's copy and never affects later calls.
            List<String> items = Arrays.asList(images);
            if (isRandom) {
                Collections.shuffle(items);
            }
            return items.get(0);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each large code has a fixed list of image names whose first entry is its general image. Any
     * code that is not listed maps to the uncategorized image.
     */
    private static String[] getLargeImages(int lcode) {
        switch (lcode) {
            case 22:
                return new String[]{
                        "lv0_food_else_1",
                        "lv0_mid_food_chinese",
                        "lv0_mid_food_dining_place",
                        "lv0_mid_food_fam_re",
                        "lv0_mid_food_fastfood_1",
                        "lv0_mid_food_gogi",
                        "lv0_mid_food_japanese",
                        "lv0_mid_food_korean",
                        "lv0_mid_food_late_night",
                        "lv0_mid_food_western",
                        "lv0_mid_chicken",
                };
            case 24:
                return new String[]{"lv0_cafe_else_1", "lv0_mid_cafe_bakery", "lv0_mid_cafe_coffee", "lv0_mid_cafe_dessert", "lv0_mid_cafe_donut"};
            case 26:
                return new String[]{"lv0_alcohol_else", "lv0_alcohol_soolzip_yesterday", "lv0_mid_alcohol_soolzip", "lv0_mid_alcohol_entertainment",};
            case 32:
                return new String[]{"lv0_mart_else", "lv0_mid_mart_grocery", "lv0_mid_mart_conveni",
                        "lv0_mid_mart_dailyitems", "lv0_mid_mart_events_flower",
                        "lv0_mid_mart_housework",
                        "lv0_mid_mart_kids_1", "lv0_mid_mart_pets"
                };
            case 34:
                return new String[]{"lv0_online_else", "lv0_mid_online_homeshop"};
            case 36:
                return new String[]{"lv0_shopping_else", "lv0_mid_shopping_sportbrand"};
            case 42:
                return new String[]{"lv0_finance_else", "lv0_mid_finance_insurance", "lv0_mid_finance_tax"};
            case 44:
                return new String[]{
                        "lv0_healthcare_else",
                        "lv0_mid_healthcare_clinic",
                        "lv0_mid_healthcare_dentist",
                        "lv0_mid_healthcare_healthproduct",
                        "lv0_mid_healthcare_pharmacy"
                };
            case 46:
                return new String[]{"lv0_beauty_else_1",
                        "lv0_mid_beauty_nail",
                        "lv0_mid_beauty_hairshop",
                        "lv0_mid_beauty_makeup",
                        "lv0_mid_beauty_skin"};
            case 52:
                return new String[]{"lv0_livings_else", "lv0_mid_livings_telecom"};
            case 54:
                return new String[]{"lv0_education_else", "lv0_mid_education_academy", "lv0_mid_education_school"
                };
            case 56:
                return new String[]{"lv0_culture_else", "lv0_mid_culture_movies", "lv0_mid_culture_books",
                        "lv0_mid_culture_hobby"
                };
            case 62:
                return new String[]{"lv0_transportation_else", "lv0_mid_transportation_gas", "lv0_mid_transportation_taxi", "lv0_mid_transportation_car",
                        "lv0_mid_transportation_masstransit"
                };
            case 64:
                return new String[]{"lv0_leports_else"};
            case 66:
                return new String[]{"lv0_travel_else", "lv0_mid_travel_sightseeing", "lv0_mid_travel_hotel"};
            case 82:
                return new String[]{"lv0_family_event_else"};
            default:
                return new String[]{"lv0_uncate_else"};
        }
    }

    /**
     * Maps a medium category code to its specific image name. An unlisted code falls back to the
     * non-random large image chosen from its first two characters. A code shorter than two
     * characters makes substring throw, because that call runs before the try block in
     * getLargeImages.
     */
    static String getMidImg(String mcode) {
        switch (mcode) {
            case "6613":
                return "lv0_mid_travel_hotel";
            case "6614":
                return "lv0_mid_travel_sightseeing";
            case "6212":
                return "lv0_mid_transportation_gas";
            case "6216":
                return "lv0_mid_transportation_taxi";
            case "6213":
                return "lv0_mid_transportation_car";
            case "6214":
                return "lv0_mid_transportation_masstransit";
            case "5611":
                return "lv0_mid_culture_movies";
            case "5612":
                return "lv0_mid_culture_books";
            case "5615":
                return "lv0_mid_culture_hobby";
            case "5411":
                return "lv0_mid_education_academy";
            case "5414":
                return "lv0_mid_education_school";
            case "5211":
                return "lv0_mid_livings_telecom";
            case "4614":
                return "lv0_mid_beauty_nail";
            case "4611":
                return "lv0_mid_beauty_hairshop";
            case "4612":
                return "lv0_mid_beauty_skin";
            case "4610":
                return "lv0_mid_beauty_makeup";
            case "4413":
                return "lv0_mid_healthcare_clinic";
            case "4412":
                return "lv0_mid_healthcare_dentist";
            case "4416":
                return "lv0_mid_healthcare_healthproduct";
            case "4414":
                return "lv0_mid_healthcare_pharmacy";
            case "4212":
                return "lv0_mid_finance_insurance";
            case "4211":
                return "lv0_mid_finance_tax";
            case "3614":
                return "lv0_mid_shopping_sportbrand";
            case "3411":
                return "lv0_mid_online_homeshop";
            case "3216":
                return "lv0_mid_mart_grocery";
            case "3211":
                return "lv0_mid_mart_conveni";
            case "3213":
                return "lv0_mid_mart_dailyitems";
            case "3217":
                return "lv0_mid_mart_events_flower";
            case "3212":
                return "lv0_mid_mart_housework";
            case "3214":
                return "lv0_mid_mart_kids_1";
            case "3215":
                return "lv0_mid_mart_pets";
            case "2613":
                return "lv0_mid_alcohol_soolzip";
            case "2611":
                return "lv0_mid_alcohol_entertainment";
            case "2414":
                return "lv0_mid_cafe_bakery";
            case "2411":
                return "lv0_mid_cafe_coffee";
            case "2415":
                return "lv0_mid_cafe_dessert";
            case "2416":
                return "lv0_mid_cafe_donut";
            case "2215":
                return "lv0_mid_food_chinese";
            case "2217":
                return "lv0_mid_food_dining_place";
            case "2213":
                return "lv0_mid_food_fam_re";
            case "2212":
                return "lv0_mid_food_fastfood_1";
            case "2222":
                return "lv0_mid_food_gogi";
            case "2216":
                return "lv0_mid_food_japanese";
            case "2211":
                return "lv0_mid_food_korean";
            case "2224":
                return "lv0_mid_food_late_night";
            case "2218":
                return "lv0_mid_food_western";
            case "2214":
                return "lv0_mid_chicken";
            default:
                return getLargeImages(mcode.substring(0, 2), false);
        }
    }

    /**
     * Returns the numeric amount of a precomputed function result, or 0 when the key has no entry
     * in FunctionMap.values.
     */
    static double getFuncAmount(int key) {
        Result result = FunctionMap.values.get(key);
        if (result == null) {
            return 0;
        } else {
            return result.getAmount();
        }
    }

    /**
     * Returns the value text of a precomputed function result, or an empty string when the key has
     * no entry. isSatisfied and getValue treat that empty string as "no value".
     */
    private static String getFuncValue(int key) {
        Result result = FunctionMap.values.get(key);
        if (result == null) {
            return "";
        } else {
            return result.getValue();
        }
    }

    /**
     * Lists the ids of the given transactions in list order, with one entry per transaction.
     */
    static ArrayList<Integer> getTranIds(ArrayList<Transaction> transactions) {
        ArrayList<Integer> tranIds = new ArrayList<>();
        for(Transaction transaction : transactions) {
            tranIds.add(transaction.getTransaction().getId());
        }
        return tranIds;
    }
}
