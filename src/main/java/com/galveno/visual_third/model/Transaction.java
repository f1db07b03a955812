package com.galveno.visual_third.model;

import java.io.Serializable;

public class Transaction implements Serializable {
    private String identifier;
    /**
     * A double, so fractional amounts are held only approximately.
     */
    private double spentMoney;

    public Transaction(String idtf, double spentMoney) {
        this.identifier = idtf;
        this.spentMoney = spentMoney;
    }

    public String getIdentifier() {
        return identifier;
    }
    public double getSpentMoney() { return spentMoney; }
}
