package com.galveno.visual_third.model.js;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AllArgsConstructor;

/**
 * The level-0 analysis cards handed to the page (getLv0Contents), highest category priority first.
 */
@AllArgsConstructor
public class Lv0Info implements Serializable {
    private ArrayList<Lv0> lv0s;

    /**
     * One card: its id, image name, category label, the large and medium texts and the ids of the
     * transactions behind it.
     */
    @AllArgsConstructor
    public static class Lv0 implements Serializable {
        private int id;
        private String image;
        private String label;
        private String lContent;
        private String mContent;
        private ArrayList<Integer> tranIds;
        private int categoryPriority;
    }
}
