/*
 * Wraps the list sent back to the page; each nested Transaction flattens one stored transaction
 * together with its card and category into plain fields. The constructor reads every value once,
 * so later changes to the entity, card or category do not show in an already built instance.
 */
package com.galveno.visual_third.model.js;

import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;

import java.io.Serializable;
import java.util.ArrayList;

import galveno.parser.constants.Constants;

/**
 * The transactions answered to the page. The field names follow the page's edit requests
 * (amount, date, cardId, cateConfigId, lCode, mCode, ...); date is "yyyyMMddHHmmss".
 */
public class Transactions implements Serializable {
    /**
     * The list is kept as the caller's own reference, so changes the caller makes to it afterwards
     * also show here.
     */
    private ArrayList<Transaction> transactions;

    public Transactions(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    public static class Transaction implements Serializable {
        private int tranId;
        private String keyword;
        private String franchise;
        private double amount;
        private double oriAmount;
        private String currency;
        private String date;
        private boolean isExpense;
        private int installmentCnt;
        private String memo;
        private boolean isCustom;
        private boolean isOwner;
        private int cardId;
        private String cardName;
        private int cardType;
        private int cateConfigId;
        private String lCode;
        private String mCode;
        private String largeName;
        private String mediumName;

        /** isOwner: the transaction was reported by the owner's own payment app. */
        public Transaction(com.galveno.visual_third.entity.Transaction tran, Card card, Category category, boolean isOwner) {
            this.tranId = tran.getId();
            this.keyword = tran.getKeyword();
            this.franchise = tran.getFranchise();
            this.amount = tran.getSpentMoney();
            this.oriAmount = tran.getOriSpentMoney();
            this.currency = tran.getCurrency();
            this.date = tran.getSpentDate();
            // isExpense is true only for the WITHDRAW ordinal; a deposit or any other dwType
            // counts as not an expense.
            this.isExpense = tran.getDwType() == Constants.DWType.WITHDRAW.ordinal();
            this.installmentCnt = tran.getInstallmentCount();
            this.memo = tran.getMemo();
            this.isCustom = tran.isCustom();
            this.isOwner = isOwner;
            // card and category must both be non-null; a null one throws a NullPointerException
            // here or where the category is first read.
            this.cardId = card.getId();
            this.cardName = card.getName();
            this.cardType = card.getType();
            // cateConfigId is the user's category id stored on the transaction, while the codes
            // and names below come from the category object passed in.
            this.cateConfigId = tran.getUserCategoryId();
            this.lCode = category.getLargeCode();
            // mCode drops the first two characters of the large-medium code, e.g. "1020" gives
            // "20"; a code shorter than two characters throws StringIndexOutOfBoundsException.
            this.mCode = category.getLargeMediumCode().substring(2);
            this.largeName = category.getLarge();
            this.mediumName = category.getMedium();
        }
    }
}
