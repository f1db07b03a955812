/*
 * Stand-in for the phone's message stores under Robolectric: the SMS inbox (content://sms/inbox)
 * and the RCS store (content://im/rcs_read_im), each an in-memory table with the columns the SDK
 * reads (_id, address, body, date in ms; an RCS body is JSON). Queries take the SDK's selection
 * and order as they are; an insert notifies the observers of its URI.
 */
package com.galveno.visual_third.stub.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class MessageStoreProvider extends ContentProvider {
    public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    public static final Uri RCS = Uri.parse("content://im/rcs_read_im");

    private SQLiteDatabase db;

    /** Registers one store under both authorities ("sms" and "im") and returns it. */
    public static MessageStoreProvider install() {
        MessageStoreProvider provider = Robolectric.setupContentProvider(MessageStoreProvider.class, "sms");
        ShadowContentResolver.registerProviderInternal("im", provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"inbox", "rcs"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER)");
        }
        return true;
    }

    /** Adds an inbox SMS through the content resolver. */
    public Uri addSms(String address, String body, long date) {
        return getContext().getContentResolver().insert(SMS_INBOX, values(address, body, date));
    }

    /** Adds an RCS row whose body is the given JSON, through the content resolver. */
    public Uri addRcs(String address, String bodyJson, long date) {
        return getContext().getContentResolver().insert(RCS, values(address, bodyJson, date));
    }

    private static ContentValues values(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        return values;
    }

    private static String table(Uri uri) {
        return "sms".equals(uri.getAuthority()) ? "inbox" : "rcs";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        Uri row = Uri.withAppendedPath(uri, String.valueOf(id));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
