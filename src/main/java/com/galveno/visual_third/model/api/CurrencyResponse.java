package com.galveno.visual_third.model.api;

import java.io.Serializable;

/**
 * 환율: the rate from one currency to another.
 */
public class CurrencyResponse implements Serializable {
    private double rate;

    public double getRate() {
        return rate;
    }
}
