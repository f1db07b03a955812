/*
 * Keeps the NOTIFICATION_APPS list. findAll returns its package names, insertNotificationApp fills
 * it from a JSON asset parsed with Gson, and merge writes one app keyed by its unique package
 * name.
 */
package com.galveno.visual_third.db.dao;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.entity.NotificationApp;
import com.galveno.visual_third.model.api.NotificationPkgResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/** The apps whose notifications are parsed, highest priority first. */
public class NotificationAppDao {
    private final Db db;

    public NotificationAppDao(Db db) {
        this.db = db;
    }

    public ArrayList<NotificationApp> findAll() {
        ArrayList<NotificationApp> apps = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.notificationApp());
            while (cursor.moveToNext()) {
                // Only packageName reaches the NotificationApp; appName and priority stay in the
                // table.
                apps.add(new NotificationApp(cursor.getString(cursor.getColumnIndexOrThrow("packageName"))));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return apps;
    }

    /** Called when the table is empty: inserts the default list shipped in assets/notification-apps.json. */
    public void insertNotificationApp(Context context) {
        // try-with-resources closes the asset stream; an IOException, such as a missing asset,
        // leaves any apps merged before it in place.
        try (Reader reader = new InputStreamReader(context.getAssets().open("notification-apps.json"), "UTF-8")) {
            // Gson reports a malformed file with an unchecked exception, which the IOException
            // catch does not take.
            for (NotificationPkgResponse.App app : new Gson().fromJson(reader, NotificationPkgResponse.class).getApps()) {
                merge(app.getPackageName(), app.getAppName(), app.getPriority());
            }
        } catch (IOException e) {

        }
    }

    /** Adds the app or replaces the one with its package name. */
    public void merge(String packageName, String appName, int priority) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("appName", appName);
        values.put("priority", priority);
        // A replace deletes the row with the same package name and inserts it anew, so that app
        // gets a fresh appId.
        db.insertOnReplace("NOTIFICATION_APPS", values);
    }
}
