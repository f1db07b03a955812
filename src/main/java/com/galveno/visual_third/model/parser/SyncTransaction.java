package com.galveno.visual_third.model.parser;

/**
 * One transaction restored from the host's backup (SyncService). Dates are "yyyyMMddHHmmss";
 * categoryCode is the six-digit code LLMMSS; dwType and cardType are galveno.parser ordinals.
 */
public class SyncTransaction {
    public String identifier;
    public String cardName;
    public int cardType;
    public int cardSubType;
    public String sender;
    public String keyword;
    public String spentDate;
    public String finishDate;
    public String currency;
    public double oriSpentMoney;
    public double spentMoney;
    public int installmentCount;
    public int dwType;
    public int categoryCode;
    public int isOffset;
    public int isCustom;
}
