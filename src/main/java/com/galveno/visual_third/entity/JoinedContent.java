/*
 * Pairs one Contents value with its Condition rows. Both references are kept as passed, so a
 * change to the list returned by getConditions also changes this object.
 */
package com.galveno.visual_third.entity;

import java.util.ArrayList;

/**
 * A CONTENTS row with its CONDITIONS rows.
 */
public class JoinedContent {
    private Contents content;
    private ArrayList<Condition> conditions;

    public JoinedContent(Contents content, ArrayList<Condition> conditions) {
        this.content = content;
        this.conditions = conditions;
    }

    public Contents getContent() {
        return content;
    }

    public ArrayList<Condition> getConditions() {
        return conditions;
    }
}
