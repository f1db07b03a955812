/*
 * Joins a stored transaction with its card and category in one read-only holder. The three
 * references are final and are set only by the constructor.
 */
package com.galveno.visual_third.model.analysis;

import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;

/** A transaction as the analyses see it: the stored transaction with its card and category. */
public class Transaction {
    /**
     * The full path is needed because this class has the same simple name as the stored entity it
     * wraps.
     */
    private final com.galveno.visual_third.entity.Transaction transaction;
    private final Card card;
    private final Category category;

    /**
     * Nothing here checks for null, so callers of the getters must handle a missing card or
     * category.
     */
    public Transaction(com.galveno.visual_third.entity.Transaction transaction, Card card, Category category) {
        this.transaction = transaction;
        this.card = card;
        this.category = category;
    }

    public com.galveno.visual_third.entity.Transaction getTransaction() {
        return transaction;
    }

    public Card getCard() {
        return card;
    }

    public Category getCategory() {
        return category;
    }
}
