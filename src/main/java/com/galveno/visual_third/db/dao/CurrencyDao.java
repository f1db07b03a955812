/*
 * Caches one exchange rate per currency pair in CURRENCY. mergeCurrency writes it, and
 * loadCurrencyInfo reads it back as a Currency, or null when the pair is absent or the query
 * fails.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.entity.Currency;

public class CurrencyDao {
    private final Db db;

    public CurrencyDao(Db db) {
        this.db = db;
    }

    /** Replaces the stored rate of the same currency pair; the id is the database's. */
    public void mergeCurrency(Currency currency) {
        ContentValues values = new ContentValues();
        values.put("currency_from", currency.getFrom());
        values.put("currency_to", currency.getTo());
        values.put("currency_rate", currency.getRate());
        values.put("currency_updated_at", currency.getUpdatedAt());
        // The replace keys on the UNIQUE pair: the old row for the pair is deleted and a new one
        // inserted with a fresh currency_id, so the stored id changes on every update.
        db.insertOnReplace("CURRENCY", values);
    }

    /** The stored rate from one currency to another, null if there is none. */
    public Currency loadCurrencyInfo(String from, String to) {
        Currency currency = null;
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.currency(), new String[]{from, to});
            if (cursor.moveToFirst())
                currency = new Currency(cursor.getInt(cursor.getColumnIndexOrThrow("currency_id")), from, to,
                        cursor.getDouble(cursor.getColumnIndexOrThrow("currency_rate")),
                        cursor.getString(cursor.getColumnIndexOrThrow("currency_updated_at")));
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return currency;
    }
}
