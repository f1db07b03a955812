package com.galveno.visual_third.model.api;

import com.galveno.visual_third.entity.Category;

import java.util.ArrayList;

/** The resource server's answer for type=category: its version and the categories. */
public class SyncCategoryResponse {
    private int version;
    private ArrayList<Category> categories;

    public int getVersion() {
        return version;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
