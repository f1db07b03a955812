package com.galveno.visual_third.model.parser;

/** The card a transaction (by identifier) is moved to by the card migration. */
public class MigrationCard {
    public int cardId;
    public String identifier;
}
