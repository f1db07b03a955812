package com.galveno.visual_third.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.galveno.visual_third.manager.PrefManager;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import galveno.parser.core.ParserService;

/**
 * Static helpers shared by the SDK: logging, JSON, and dates.
 * Every stored date is "yyyyMMddHHmmss" (digits only) and every day string is "yyyyMMdd", so the
 * date helpers compare days on the first 8 characters of either form.
 */
public final class Utils {
    private static final String TAG = "GalvenoVisual";
    private static final String DATETIME = "yyyyMMddHHmmss";
    private static final String DAY = "yyyyMMdd";
    private static final Gson gson = new Gson();

    private Utils() {
    }

    public static void LOG(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public static void LOGD(String tag, String msg) {
        if (ParserService.mIsDebug) Log.d(TAG, tag + " " + msg);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** True when the host turned the SDK off through setEnabled(false); enabled by default. */
    public static boolean isSDKDisabled(Context context) {
        return !PrefManager.getInstance(context).isEnabled("GALVENO_VISUAL_SDK_ENABLED", true);
    }

    /** True when this package holds notification-listener access. */
    public static boolean isNotiEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    /** Drops the InputMethodManager's references to a finishing activity's views. */
    public static void fixInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                if (view instanceof android.view.View && ((android.view.View) view).getContext() instanceof Activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /** Stand-in for the advertising id: an id made once and kept in preferences. */
    public static String getAdId(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        String adId = prefManager.loadStringValue("GALVENO_VISUAL_AD_ID", "");
        if (TextUtils.isEmpty(adId)) {
            adId = UUID.randomUUID().toString();
            prefManager.saveStringValue("GALVENO_VISUAL_AD_ID", adId);
        }
        return adId;
    }

    /** A new unique transaction identifier. */
    public static String getIdentifier() {
        return UUID.randomUUID().toString();
    }

    // ---- dates ----

    public static String getStringDateAsYYYYMMddHHmmss(Calendar calendar) {
        return new SimpleDateFormat(DATETIME, Locale.US).format(calendar.getTime());
    }

    /** Epoch millis to the stored date string. */
    public static String getConvertedDate(long time) {
        return new SimpleDateFormat(DATETIME, Locale.US).format(new Date(time));
    }

    /** Stored date string (or day string) to epoch millis; 0 when it cannot be read. */
    public static long toTime(String date) {
        try {
            return toCalendar(date).getTimeInMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static Calendar toCalendar(String date) throws ParseException {
        if (date == null) throw new ParseException("null date", 0);
        String digits = date.replaceAll("[^0-9]", "");
        Date parsed = digits.length() >= 14
                ? new SimpleDateFormat(DATETIME, Locale.US).parse(digits.substring(0, 14))
                : new SimpleDateFormat(DAY, Locale.US).parse(digits);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    public static String getYMD(String date) {
        if (date == null) return null;
        String digits = date.replaceAll("[^0-9]", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : digits;
    }

    public static String getYMD(Calendar calendar) {
        return new SimpleDateFormat(DAY, Locale.US).format(calendar.getTime());
    }

    /**
     * {from inclusive, to exclusive} from the start day `before` months back through the end of
     * the period that starts in the given month (month is 1 to 12).
     */
    public static String[] getDateRange(int year, int month, int before, int startDay) {
        return new String[]{periodStart(year, month, -before, startDay), periodStart(year, month, 1, startDay)};
    }

    /** {from inclusive, to exclusive} of the single period `before` months back. */
    public static String[] getDateRangeAnalysis(int year, int month, int before, int startDay) {
        return new String[]{periodStart(year, month, -before, startDay), periodStart(year, month, 1 - before, startDay)};
    }

    private static String periodStart(int year, int month, int addMonths, int startDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, addMonths);
        calendar.set(Calendar.DATE, Math.min(Math.max(startDay, 1), calendar.getActualMaximum(Calendar.DATE)));
        return getStringDateAsYYYYMMddHHmmss(calendar);
    }

    /** [start, end] of the day `before` days ago (the same day twice), used inclusively. */
    public static ArrayList<String> getDailyDateRanges(int before) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -before);
        ArrayList<String> range = new ArrayList<>();
        range.add(getYMD(calendar));
        range.add(getYMD(calendar));
        return range;
    }

    /** [Monday, Sunday] of the week `before` weeks ago (0 = this week), used inclusively. */
    public static ArrayList<String> getWeeklyDateRanges(int before) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        calendar.add(Calendar.DATE, -7 * before);
        ArrayList<String> range = new ArrayList<>();
        range.add(getYMD(calendar));
        calendar.add(Calendar.DATE, 6);
        range.add(getYMD(calendar));
        return range;
    }

    public static int getDiffDay(Calendar from, Calendar to) {
        Calendar a = dayOf(from);
        Calendar b = dayOf(to);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }

    private static Calendar dayOf(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        return day;
    }

    private static int compareDay(String a, String b) {
        return getYMD(a).compareTo(getYMD(b));
    }

    public static boolean equalsDate(String a, String b) {
        return compareDay(a, b) == 0;
    }

    public static boolean ltDate(String a, String b) {
        return compareDay(a, b) < 0;
    }

    public static boolean gtDate(String a, String b) {
        return compareDay(a, b) > 0;
    }

    /** a on or before b, by day. */
    public static boolean compareDate(String a, String b) {
        return compareDay(a, b) <= 0;
    }

    /** a strictly before b, by day. */
    public static boolean compareDateBefore(String a, String b) {
        return compareDay(a, b) < 0;
    }

    /** a strictly earlier than b, to the second. */
    public static boolean compareDatetime(String a, String b) {
        return a.compareTo(b) < 0;
    }

    public static boolean equalsDatetime(String a, String b) {
        return a.equals(b);
    }

    public static boolean isOddDay() {
        return Calendar.getInstance().get(Calendar.DATE) % 2 == 1;
    }

    public static boolean isEvenDay() {
        return Calendar.getInstance().get(Calendar.DATE) % 2 == 0;
    }
}
