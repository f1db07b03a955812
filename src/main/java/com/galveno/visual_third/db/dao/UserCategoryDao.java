/*
 * Reads USER_CATEGORIES, finds a category's ucId by repCode and adds a category when its repCode
 * is new. Misses and query failures give -1 rather than an exception.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.db.ReaderContract;
import com.galveno.visual_third.entity.UserCategory;

import java.util.ArrayList;

public class UserCategoryDao {
    private final Db db;

    public UserCategoryDao(Db db) {
        this.db = db;
    }

    public ArrayList<UserCategory> loadUserCategories() {
        ArrayList<UserCategory> userCategories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.userCategory());
            while (cursor.moveToNext()) {
                userCategories.add(ReaderContract.UserCategoryTable.populateModel(cursor));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userCategories;
    }

    /** The ucId of the repCode ("LL1010"), -1 if there is none. */
    public int getCategoryId(String repCode) {
        // -1 stands for both no match and an SQLiteException.
        int id = -1;
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.userCategoryByCode(), new String[]{repCode});
            if (cursor.moveToFirst())
                id = cursor.getInt(0);
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return id;
    }

    /** Adds the user category of repCode unless it exists (a kept row keeps its id and name). */
    public void insert(String repCode, String name) {
        // Db.onCreate seeds one repCode per large category, such as "221010", so inserting one of
        // those does nothing.
        if (getCategoryId(repCode) != -1) return;
        ContentValues values = new ContentValues();
        values.put("repCode", repCode);
        values.put("userCateName", name);
        // ucId is left out, so SQLite assigns it as the rowid; the UNIQUE repCode rejects with -1
        // a duplicate that gets past the check.
        db.insert("USER_CATEGORIES", values);
    }
}
