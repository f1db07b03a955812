package com.galveno.visual_third.model.analysis;

import com.galveno.visual_third.analysis.AnalysisHelper;
import com.galveno.visual_third.analysis.FunctionMap;

/**
 * One figure of FunctionMap: a text, or an amount with its display format. getValue is the raw
 * value the conditions read, getDisplayValue the text shown in a card.
 */
public class Result {
    private static final int TEXT = -1;
    private String value;
    private double amount;
    private int format;

    public Result(String value) {
        this.value = value;
        this.format = TEXT;
    }

    public Result(double amount, int format) {
        this.value = String.valueOf(amount);
        this.amount = amount;
        this.format = format;
    }

    public String getValue() {
        return value;
    }

    public double getAmount() {
        return amount;
    }

    public String getDisplayValue() {
        switch (format) {
            case FunctionMap.LV0:
                return AnalysisHelper.getLv0Currency(amount);
            case FunctionMap.NORMAL:
                return AnalysisHelper.getNumber(amount);
            case FunctionMap.FIRSTDOT:
                return AnalysisHelper.getNumberFirst(amount);
            case FunctionMap.PERCENT:
                return AnalysisHelper.getPercent(amount);
            case FunctionMap.CNT_UNIT:
                return AnalysisHelper.getCnt(amount, "번");
            default:
                return value;
        }
    }
}
