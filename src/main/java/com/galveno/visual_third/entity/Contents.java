/*
 * Holds one content card's data: ordering numbers, link, label, two text templates, an image, and
 * the FunctionMap key lists that fill those templates. The longer constructor chains to the
 * shorter one, then adds the key strings. getInsertValue turns every field except id into one
 * parenthesized SQL value tuple, with string fields quoted and escaped.
 */
package com.galveno.visual_third.entity;

import java.util.ArrayList;

public class Contents {
    private int id;
    private int priority;
    private int categoryPriority;
    private int numOfOccurrence;
    private int lCode;
    private String linkTo;
    private String label;
    private String lContent;
    private String mContent;
    private String image;
    /** FunctionMap keys whose transaction ids are the card's (comma-separated). */
    private String rawKeys;
    /** FunctionMap keys whose display values fill the %s of lContent and of mContent, in order. */
    private String lFuncKeys;
    private String mFuncKeys;
    /** The conditions of this content, as the resource server sends them. */
    private ArrayList<Condition> conditions;

    /**
     * Leaves rawKeys, lFuncKeys, mFuncKeys and conditions null, so callers of their getters must
     * allow for null.
     */
    public Contents(int id, int priority, int categoryPriority, int numOfOccurrence, int lCode, String linkTo, String label, String lContent, String mContent, String image) {
        this.id = id;
        this.priority = priority;
        this.categoryPriority = categoryPriority;
        this.numOfOccurrence = numOfOccurrence;
        this.lCode = lCode;
        this.linkTo = linkTo;
        this.label = label;
        this.lContent = lContent;
        this.mContent = mContent;
        this.image = image;
    }

    public Contents(int id, int priority, int categoryPriority, int numOfOccurrence, int lCode, String linkTo, String label, String lContent, String mContent, String image, String rawKeys, String lFuncKeys, String mFuncKeys) {
        // Delegating first keeps the ten shared fields set in one place, so both constructors fill
        // them the same way.
        this(id, priority, categoryPriority, numOfOccurrence, lCode, linkTo, label, lContent, mContent, image);
        this.rawKeys = rawKeys;
        this.lFuncKeys = lFuncKeys;
        this.mFuncKeys = mFuncKeys;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getCategoryPriority() {
        return categoryPriority;
    }

    public int getNumOfOccurrence() {
        return numOfOccurrence;
    }

    public int getlCode() {
        return lCode;
    }

    public String getLinkTo() {
        return linkTo;
    }

    public String getLabel() {
        return label;
    }

    public String getlContent() {
        return lContent;
    }

    public String getmContent() {
        return mContent;
    }

    public String getImage() {
        return image;
    }

    public String getRawKeys() {
        return rawKeys;
    }

    public String getlFuncKeys() {
        return lFuncKeys;
    }

    public String getmFuncKeys() {
        return mFuncKeys;
    }

    public ArrayList<Condition> getConditions() {
        return conditions;
    }

    /**
     * The id is left out and the column order is fixed, so it must match the column list of the
     * INSERT this tuple joins. With priority 3, categoryPriority 1, numOfOccurrence 2, lCode 5 and
     * label Bob's, the output starts (3,1,2,5,' and holds 'Bob''s' for the label.
     */
    public String getInsertValue() {
        return "(" +
                this.priority + "," +
                this.categoryPriority + "," +
                this.numOfOccurrence + "," +
                this.lCode + "," +
                "'" + escape(this.linkTo) + "'," +
                "'" + escape(this.label) + "'," +
                "'" + escape(this.lContent) + "'," +
                "'" + escape(this.mContent) + "'," +
                "'" + escape(this.image) + "'" + ")";
    }

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static String escape(String value) {
        // String.valueOf turns a null field into the text null, which then lands in the tuple as
        // the quoted string 'null' and not as SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }
}
