package com.galveno.visual_third.model.parser;

import galveno.parser.constants.Constants;

/**
 * One parsed transaction on its way into TRANSACTIONS: the parser's transaction plus the card and user
 * category ids, the category code (the uncategorised or deposit code until the company search tells
 * better) and the amount converted into the home currency.
 */
public class Transaction {
    private final galveno.parser.model.Transaction parsedTransaction;
    private int cardId;
    private int userCateId;
    private double spentMoney;

    public Transaction(galveno.parser.model.Transaction parsedTransaction) {
        this.parsedTransaction = parsedTransaction;
        this.spentMoney = parsedTransaction.spentMoney;
    }

    public galveno.parser.model.Transaction getParsedTransaction() {
        return parsedTransaction;
    }

    public String getCardName() {
        return parsedTransaction.cardName;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getUserCateId() {
        return userCateId;
    }

    public void setUserCateId(int userCateId) {
        this.userCateId = userCateId;
    }

    public String getCategoryCode() {
        return parsedTransaction.dwType == Constants.DWType.DEPOSIT.ordinal() ? "901010" : "101010";
    }

    public double getSpentMoney() {
        return spentMoney;
    }

    public void setSpentMoney(double spentMoney) {
        this.spentMoney = spentMoney;
    }
}
