/*
 * Reads and writes the three report notification rows that Db.onCreate seeds with ids 1 to 3. The
 * switches are stored as 0 or 1 and read back with == 1. Updates by name use LIKE, which in SQLite
 * ignores case for ASCII letters and treats % and _ as wildcards, so "DAILY" reaches the daily row
 * and "%" reaches all three. Every read by id, by name or of the whole table goes through load,
 * and the single-row reads return its first row or null.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.entity.VisualNotification;

import java.util.ArrayList;

/** The report notifications "daily", "weekly" and "monthly": switch, hour and status. */
public class NotificationDao {
    private static final String TABLE = "NOTIFICATIONS";
    private final Db db;

    public NotificationDao(Db db) {
        this.db = db;
    }

    public boolean isActiveNoti(String name) {
        // Stays false when no row matches or the query throws SQLiteException.
        boolean isActive = false;
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.isActive(), new String[]{name});
            if (cursor.moveToFirst())
                isActive = cursor.getInt(0) == 1;
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isActive;
    }

    public void updateAllNotiEnable(boolean isEnabled) {
        ContentValues values = new ContentValues();
        values.put("noti_enable", isEnabled ? 1 : 0);
        // With no where clause, every notification is switched at once.
        db.update(TABLE, values, null, null);
    }

    public void setActiveNoti(String name, boolean isActive) {
        ContentValues values = new ContentValues();
        values.put("noti_enable", isActive ? 1 : 0);
        db.update(TABLE, values, "noti_name LIKE ?", new String[]{name});
    }

    public void updateNotiHour(String name, int hour) {
        ContentValues values = new ContentValues();
        values.put("noti_hour", hour);
        // The hour is stored as given; the seed rows start at 21.
        db.update(TABLE, values, "noti_name LIKE ?", new String[]{name});
    }

    public ArrayList<VisualNotification> loadNotifications() {
        return load(QueryGenerator.notification(), null);
    }

    public VisualNotification loadNotification(int id) {
        // The id is bound as text; the seed ids are 1, 2 and 3.
        ArrayList<VisualNotification> notifications = load(QueryGenerator.notificationById(), new String[]{"" + id});
        return notifications.isEmpty() ? null : notifications.get(0);
    }

    public VisualNotification loadNotification(String name) {
        ArrayList<VisualNotification> notifications = load(QueryGenerator.notificationByName(), new String[]{name});
        return notifications.isEmpty() ? null : notifications.get(0);
    }

    public void updateNotiStatus(int id, boolean shouldOpen) {
        ContentValues values = new ContentValues();
        values.put("noti_should_open", shouldOpen ? 1 : 0);
        // Matches by id exactly, unlike the LIKE updates by name.
        db.update(TABLE, values, "noti_id_pk = ?", new String[]{"" + id});
    }

    /**
     * An SQLiteException stops the loop and returns the rows read so far.
     */
    private ArrayList<VisualNotification> load(String query, String[] args) {
        ArrayList<VisualNotification> notifications = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(query, args);
            while (cursor.moveToNext()) {
                notifications.add(new VisualNotification(cursor.getInt(cursor.getColumnIndexOrThrow("noti_id_pk")),
                        cursor.getString(cursor.getColumnIndexOrThrow("noti_name")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("noti_enable")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("noti_hour")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("noti_should_open")) == 1));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return notifications;
    }

    /** Adds the notification unless its id exists (a kept row keeps the user's switch and hour). */
    public void insert(VisualNotification notification) {
        // The check is by id alone, so a notification with a new name but an existing id is
        // skipped.
        if (loadNotification(notification.getId()) != null) return;
        ContentValues values = new ContentValues();
        values.put("noti_id_pk", notification.getId());
        values.put("noti_name", notification.getName());
        values.put("noti_hour", notification.getHour());
        // noti_enable and noti_should_open are left out, so a new row takes their default 0.
        db.insert(TABLE, values);
    }
}
