/*
 * Links a sender to a transaction identifier in SENDER_TRANSACTIONS, reads the links for a list of
 * identifiers and clears them all with deleteAll.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.entity.SenderTransaction;

import java.util.ArrayList;
import java.util.List;

public class SenderTransactionDao {
    private static final String TABLE = "SENDER_TRANSACTIONS";
    private final Db db;

    public SenderTransactionDao(Db db) {
        this.db = db;
    }

    public List<SenderTransaction> loadSendersByIdentifiers(List<String> identifiers) {
        ArrayList<SenderTransaction> senders = new ArrayList<>();
        Cursor cursor = null;
        try {
            // This runQuery binds no arguments, so the identifiers travel inside the SQL text from
            // QueryGenerator; an SQLiteException returns the links read so far.
            cursor = db.runQuery(QueryGenerator.senderTransactionByIds(identifiers));
            while (cursor.moveToNext()) {
                senders.add(new SenderTransaction(cursor.getString(cursor.getColumnIndexOrThrow("sender")),
                        cursor.getString(cursor.getColumnIndexOrThrow("tran_identifier"))));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return senders;
    }

    public void insert(String sender, String identifier) {
        ContentValues values = new ContentValues();
        values.put("sender", sender);
        values.put("tran_identifier", identifier);
        // The table has no UNIQUE column, so inserting the same pair twice stores two rows and
        // both are loaded.
        db.insert(TABLE, values);
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }
}
