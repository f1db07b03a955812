/*
 * Builds a serializable request body that lists transactions for a company search. Each nested
 * Transaction is filled either from a parsed transaction or from a stored joined entity, with
 * deposit type and card type mapped to fixed strings and a missing currency defaulting to KRW.
 * Gson annotations send identifier as "id" and lng as "long". Category codes are not set by either
 * constructor and are added afterwards through the setters.
 */
package com.galveno.visual_third.model.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galveno.visual_third.exception.ParameterException;

import java.io.Serializable;
import java.util.ArrayList;

import galveno.parser.constants.Constants;

public class SearchCompanyRequest implements Serializable {
    private ArrayList<Transaction> transactions;

    public SearchCompanyRequest(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    public static class Transaction implements Serializable {
        @SerializedName("id")
        String identifier;
        @SerializedName("keyword")
        String keyword;
        String type;        // deposit or withdraw
        String at;
        String method;      // debit or credit or account
        double amount;
        String amountType;
        double lat;
        @SerializedName("long")
        double lng;

        public Transaction(galveno.parser.model.Transaction transaction) throws ParameterException {
            // Null input or an empty spentDate fails with ParameterException, so every object
            // built here carries a non-empty at value.
            if (transaction == null || TextUtils.isEmpty(transaction.spentDate)) {
                throw new ParameterException((transaction == null) ? "transaction is null" : "spentDate" + transaction.spentDate);
            }
            this.identifier = transaction.identifier;
            this.keyword = transaction.keyword;
            // Only the DEPOSIT ordinal gives "deposit"; any other dwType value, including unknown
            // ones, becomes "withdraw".
            this.type = (transaction.dwType == Constants.DWType.DEPOSIT.ordinal()) ? "deposit" : "withdraw";
            this.at = transaction.spentDate;

            // The CHECK ordinal maps to "debit" and the CARD ordinal to "credit"; any other
            // cardType falls through to "account".
            this.method = (transaction.cardType == Constants.CardType.CHECK.ordinal()) ? "debit" : (transaction.cardType == Constants.CardType.CARD.ordinal()) ? "credit" : "account";
            this.amount = transaction.spentMoney;
            // A null or empty currency sends "KRW" as amountType.
            this.amountType = TextUtils.isEmpty(transaction.currency) ? "KRW" : transaction.currency;
            this.lat = transaction.spentLatitude;
            this.lng = transaction.spentLongitude;

        }

        /** The stored transaction again, for the search after the user edits it (RepoImpl.updateTransaction). */
        public Transaction(com.galveno.visual_third.entity.JoinedTransaction joined) {
            com.galveno.visual_third.entity.Transaction transaction = joined.getTransaction();
            this.identifier = transaction.getIdentifier();
            this.keyword = transaction.getKeyword();
            this.type = (transaction.getDwType() == Constants.DWType.DEPOSIT.ordinal()) ? "deposit" : "withdraw";
            this.at = transaction.getSpentDate();
            // With no joined card, -1 matches neither ordinal, since enum ordinals start at 0, so
            // method becomes "account".
            int cardType = (joined.getCard() == null) ? -1 : joined.getCard().getType();
            this.method = (cardType == Constants.CardType.CHECK.ordinal()) ? "debit" : (cardType == Constants.CardType.CARD.ordinal()) ? "credit" : "account";
            this.amount = transaction.getSpentMoney();
            this.amountType = TextUtils.isEmpty(transaction.getCurrency()) ? "KRW" : transaction.getCurrency();
            this.lat = transaction.getSpentLatitude();
            this.lng = transaction.getSpentLongitude();
        }

        /** The large and medium category codes the user chose. */
        int lCode;
        int mCode;

        /**
         * lCode and mCode keep their default of 0 until these setters are called.
         */
        public void setlCode(int lCode) {
            this.lCode = lCode;
        }

        public void setmCode(int mCode) {
            this.mCode = mCode;
        }
    }
}
