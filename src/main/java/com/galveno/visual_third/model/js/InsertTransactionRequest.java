package com.galveno.visual_third.model.js;

import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.util.Validator;

import java.io.Serializable;

/**
 * A transaction the user enters by hand. date is "yyyyMMddHHmmss"; cateConfigId is the user
 * category (ucId); lCode and mCode are the two-digit large and medium category codes.
 */
public class InsertTransactionRequest implements Serializable {
    int cateConfigId;
    String date;
    String keyword;
    double amount;
    int cardId;
    int installmentCnt;
    String memo;
    boolean isExpense;
    int lCode;
    int mCode;
    String callbackJS;

    public int getCateConfigId() {
        return cateConfigId;
    }

    public String getDate() {
        return date;
    }

    public String getKeyword() {
        return keyword;
    }

    public double getAmount() {
        return amount;
    }

    public int getCardId() {
        return cardId;
    }

    public int getInstallmentCnt() {
        return installmentCnt;
    }

    public String getMemo() {
        return memo;
    }

    public boolean isExpense() {
        return isExpense;
    }

    public int getlCode() {
        return lCode;
    }

    public int getmCode() {
        return mCode;
    }

    public String getCallbackJS() {
        return callbackJS;
    }

    public void checkParams() throws ParameterException {
        Validator.isStr(callbackJS, 100);
    }
}
