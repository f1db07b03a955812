/*
 * Stores advertisements in ADVERTISEMENTS, reads them back through QueryGenerator.advertisement
 * and tests caller-supplied SELECT text with isSatisfied. Each read opens its own cursor and
 * closes it in finally. An SQLiteException makes a read return what it has, or false, instead of
 * throwing.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.entity.Advertisement;

import java.util.ArrayList;

public class AdvertisementDao {
    private final Db db;

    public AdvertisementDao(Db db) {
        this.db = db;
    }

    /** Inserts the ad or replaces the stored one with the same adId. */
    public void merge(Advertisement ad) {
        ContentValues values = new ContentValues();
        values.put("adId", ad.getAdId());
        values.put("adPriority", ad.getAdPriority());
        values.put("title", ad.getTitle());
        values.put("content", ad.getContent());
        values.put("label", ad.getLabel());
        values.put("image", ad.getImage());
        values.put("linkTo", ad.getLinkTo());
        values.put("query", ad.getQuery());
        // Every column is written, so a null field in ad replaces the stored text with NULL.
        db.insertOnReplace("ADVERTISEMENTS", values);
    }

    public ArrayList<Advertisement> loadAds() {
        ArrayList<Advertisement> ads = new ArrayList<>();
        Cursor cursor = null;
        try {
            // On an SQLiteException the loop stops and the ads read so far are returned. An
            // exception of another type, such as a missing column, still propagates after the
            // cursor closes.
            cursor = db.runQuery(QueryGenerator.advertisement());
            while (cursor.moveToNext()) {
                ads.add(new Advertisement(cursor.getInt(cursor.getColumnIndexOrThrow("adId")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("adPriority")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("content")),
                        cursor.getString(cursor.getColumnIndexOrThrow("label")),
                        cursor.getString(cursor.getColumnIndexOrThrow("image")),
                        cursor.getString(cursor.getColumnIndexOrThrow("linkTo")),
                        cursor.getString(cursor.getColumnIndexOrThrow("query"))));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ads;
    }

    /** True if the SELECT statement yields a row; false if it yields none or fails. */
    public boolean isSatisfied(String selectSql) {
        Cursor cursor = null;
        try {
            cursor = db.runQuery(selectSql);
            // Only the first row is tested: an empty result gives false and no column is read.
            return cursor.moveToFirst();
        } catch (SQLiteException e) {
            // Malformed SQL ends up here too, so it cannot be told apart from a query with no
            // rows.
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
