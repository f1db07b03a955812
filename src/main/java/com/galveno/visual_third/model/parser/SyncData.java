/*
 * Holds the restored transaction list; the reference is kept as given and cannot be replaced
 * afterwards.
 */
package com.galveno.visual_third.model.parser;

import java.util.List;

/** The host's backup handed to SyncListener.onSuccess. */
public class SyncData {
    private final List<SyncTransaction> transactions;

    public SyncData(List<SyncTransaction> transactions) {
        this.transactions = transactions;
    }

    public List<SyncTransaction> getTransactions() {
        return transactions;
    }
}
