package com.galveno.visual_third.entity;

/** A transaction with its card, user category and category (one row of the joined query). */
public class JoinedTransaction {
    private final Transaction transaction;
    private final Card card;
    private final UserCategory userCategory;
    private final Category category;

    public JoinedTransaction(Transaction transaction, Card card, UserCategory userCategory, Category category) {
        this.transaction = transaction;
        this.card = card;
        this.userCategory = userCategory;
        this.category = category;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public Card getCard() {
        return card;
    }

    public Category getCategory() {
        return category;
    }
}
