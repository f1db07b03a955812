/*
 * Holds the values of one card exactly as the constructor receives them. No setter exists, so the
 * only part that can change afterwards is the list that getTranIds returns.
 */
package com.galveno.visual_third.model.analysis;

import java.util.ArrayList;

/**
 * One level-0 analysis card: its image name, category label, the two texts and the ids of the
 * transactions behind it. Cards are sorted by categoryPriority, highest first.
 */
public class Analysis {
    private int id;
    private String image;
    private String label;
    private String lContent;
    private String mContent;
    private ArrayList<Integer> tranIds;
    private int categoryPriority;

    /**
     * tranIds is stored as passed, not copied, so the caller's list and this card share one list.
     */
    public Analysis(int id, String image, String label, String lContent, String mContent, ArrayList<Integer> tranIds, int categoryPriority) {
        this.id = id;
        this.image = image;
        this.label = label;
        this.lContent = lContent;
        this.mContent = mContent;
        this.tranIds = tranIds;
        this.categoryPriority = categoryPriority;
    }

    /**
     * For cards without an id or a priority, both become 0, so such a card sorts below any card
     * whose priority is positive.
     */
    public Analysis(String image, String label, String lContent, String mContent, ArrayList<Integer> tranIds) {
        this(0, image, label, lContent, mContent, tranIds, 0);
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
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

    public ArrayList<Integer> getTranIds() {
        return tranIds;
    }

    public int getCategoryPriority() {
        return categoryPriority;
    }
}
