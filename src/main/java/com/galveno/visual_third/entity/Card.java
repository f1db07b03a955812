/*
 * Holds one stored card as immutable fields set once by the constructor and read through getters.
 * There are no setters, so a changed card means a new instance.
 */
package com.galveno.visual_third.entity;

/** One CARDS row. */
public class Card {
    private final int id;
    private final String name;
    private final int type;
    private final int subType;
    /**
     * Stored and returned by isExcept() only; nothing in this class reads it.
     */
    private final boolean isExcept;

    public Card(int id, String name, int type, int subType, boolean isExcept) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.subType = subType;
        this.isExcept = isExcept;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The card type as a galveno CardType ordinal: 0 check, 1 credit, 3 cash. */
    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isExcept() {
        return isExcept;
    }
}
