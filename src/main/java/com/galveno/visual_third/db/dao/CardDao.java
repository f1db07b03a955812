/*
 * Reads and writes the CARDS table, where a card is keyed by name, type and subtype. Lookups and
 * inserts report a missing or rejected card as -1 rather than throwing. The two id-list deletes
 * build one ? per id with placeholders and bind the ids as strings from toArgs, so both helpers
 * must be given the same list.
 */
package com.galveno.visual_third.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.db.ReaderContract;
import com.galveno.visual_third.entity.Card;

import java.util.ArrayList;
import java.util.List;

import galveno.parser.constants.Constants;

public class CardDao {
    private static final String TABLE = "CARDS";
    private final Db db;

    public CardDao(Db db) {
        this.db = db;
    }

    public ArrayList<Card> loadCards() {
        ArrayList<Card> cards = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.card());
            while (cursor.moveToNext()) {
                cards.add(ReaderContract.CardTable.populateModel(cursor));
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cards;
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    public void insertCash() {
        // Writes the same cash row that Db.onCreate seeds; while that row exists, the UNIQUE
        // triple makes this insert fail with -1.
        insert("현금", Constants.CardType.CASH.ordinal(), 0);
    }

    /** The card's cId, -1 if there is none. */
    public int getCardId(String name, int type, int subType) {
        int cardId = -1;
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.cardId(), new String[]{name, "" + type, "" + subType});
            // Column 0 of the cardId query is taken as the cId.
            if (cursor.moveToFirst())
                cardId = cursor.getInt(0);
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cardId;
    }

    /** The new card's cId, -1 on failure. */
    public int insert(String name, int type, int subType) {
        ContentValues values = new ContentValues();
        values.put("cardName", name);
        values.put("cardType", type);
        values.put("cardSubType", subType);
        // db.insert returns a long; the cast keeps -1 and any id up to Integer.MAX_VALUE.
        return (int) db.insert(TABLE, values);
    }

    public void deleteCardsByIds(List<Integer> cardIds) {
        // For ids [3, 7] this runs cId IN (?,?) with args {"3", "7"}; SQLite accepts an empty
        // list, so an empty input deletes nothing.
        db.delete(TABLE, "cId IN (" + placeholders(cardIds.size()) + ")", toArgs(cardIds));
    }

    public void deleteCardsByNotInIds(List<Integer> cardIds) {
        // With an empty list NOT IN () is true for every row, so every card is deleted.
        db.delete(TABLE, "cId NOT IN (" + placeholders(cardIds.size()) + ")", toArgs(cardIds));
    }

    /**
     * A count of 3 gives "?,?,?" and a count of 0 an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    private static String[] toArgs(List<Integer> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }
}
