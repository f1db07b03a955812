/*
 * Wraps the outgoing transactions for the API call. The outer object keeps the list as passed, and
 * each entry is fully built by its constructor, with no setters afterwards.
 */
package com.galveno.visual_third.model.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 거래내역 전달: the not yet synced transactions sent to the API server (at most 30 a call).
 */
public class TransactionRequest implements Serializable {
    private ArrayList<Transaction> transactions;

    /**
     * The list is stored, not copied, so adding to it after construction changes what is sent.
     */
    public TransactionRequest(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * Only identifier has a getter; the other fields are not read anywhere in this class.
     */
    public static class Transaction implements Serializable {
        private String identifier;
        private String keyword;
        private int companyId;
        private String categoryCode;
        /**
         * spentMoney is a double, so fractional amounts survive. spentDate is a string whose
         * format is set by the caller.
         */
        private double spentMoney;
        private String spentDate;
        private int dwType;
        private int cardType;
        /**
         * isDeleted marks an entry as removed, so removals and other entries travel in one list.
         */
        private boolean isDeleted;

        public Transaction(String identifier, String keyword, int companyId, String categoryCode, double spentMoney,
                           String spentDate, int dwType, int cardType, boolean isDeleted) {
            this.identifier = identifier;
            this.keyword = keyword;
            this.companyId = companyId;
            this.categoryCode = categoryCode;
            this.spentMoney = spentMoney;
            this.spentDate = spentDate;
            this.dwType = dwType;
            this.cardType = cardType;
            this.isDeleted = isDeleted;
        }

        public String getIdentifier() {
            return identifier;
        }
    }
}
