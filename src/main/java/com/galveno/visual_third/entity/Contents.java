package com.galveno.visual_third.entity;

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

    /**
     * Builds one parenthesized VALUES tuple for an INSERT that uses it. The id is left out, and
     * the field order must match that INSERT's column list.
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
        // A null field becomes the text null, stored as the quoted string 'null' rather than SQL
        // NULL. For example, it's becomes 'it''s'.
        return String.valueOf(value).replace("'", "''");
    }
}
