package com.galveno.visual_third.entity;

/** One SENDER_TRANSACTIONS row: a sender that reported the transaction with this identifier. */
public class SenderTransaction {
    private final String sender;
    private final String identifier;

    public SenderTransaction(String sender, String identifier) {
        this.sender = sender;
        this.identifier = identifier;
    }

    public String getSender() {
        return sender;
    }

    public String getIdentifier() {
        return identifier;
    }
}
