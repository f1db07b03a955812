/*
 * Reads and writes CATEGORIES, whose rows map a six-digit code to a large and a medium name.
 * loadCategories and loadCategory both map rows with ReaderContract.CategoryTable, and merge
 * overwrites by code.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.db.ReaderContract;
import com.galveno.visual_third.entity.Category;

import java.util.ArrayList;

public class CategoryDao {
    private final Db db;

    public CategoryDao(Db db) {
        this.db = db;
    }

    public ArrayList<Category> loadCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.category());
            while (cursor.moveToNext()) {
                categories.add(ReaderContract.CategoryTable.populateModel(cursor));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categories;
    }

    /** The category of the six-digit cateCode, null if there is none. */
    public Category loadCategory(String code) {
        // Stays null when no row matches or the query throws SQLiteException.
        Category category = null;
        Cursor cursor = null;
        try {
            // The code is bound as an argument, and only the first matching row is read.
            cursor = db.runQuery(QueryGenerator.categoryByCode(), new String[]{code});
            if (cursor.moveToFirst())
                category = ReaderContract.CategoryTable.populateModel(cursor);
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return category;
    }

    /** Adds the category or replaces the one with its code. */
    public void merge(Category category) {
        ContentValues values = new ContentValues();
        values.put("cateCode", category.getCode());
        values.put("largeName", category.getLarge());
        values.put("mediumName", category.getMedium());
        // The replace keys on cateCode, so it can overwrite a row Db.onCreate seeded: merging code
        // "221010" changes the names stored for that code.
        db.insertOnReplace("CATEGORIES", values);
    }
}
