package com.galveno.visual_third.entity;

/** One CURRENCY row: the rate from one currency to another, as fetched at updatedAt (yyyyMMddHHmmss). */
public class Currency {
    private final int id;
    private final String from;
    private final String to;
    private final double rate;
    private final String updatedAt;

    public Currency(int id, String from, String to, double rate, String updatedAt) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.rate = rate;
        this.updatedAt = updatedAt;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public double getRate() {
        return rate;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
