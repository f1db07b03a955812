/*
 * Pairs an identifier with an amount spent, held as a double; both are set once in the constructor
 * and then only read.
 */
package com.galveno.visual_third.model;

import java.io.Serializable;

public class Transaction implements Serializable {
    private String identifier;
    private double spentMoney;

    public Transaction(String identifier, double spentMoney) {
        this.identifier = identifier;
        this.spentMoney = spentMoney;
    }

    public String getIdentifier() {
        return identifier;
    }
    public double getSpentMoney() { return spentMoney; }
}
