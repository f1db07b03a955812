/*
 * Maps the current row of an open cursor to an entity; the caller moves the cursor first and
 * closes it afterwards. The shared getters look each column up by name, and getColumnIndexOrThrow
 * throws IllegalArgumentException when a cursor lacks one. A query feeding a mapper must therefore
 * return every column that mapper reads. Flags stored as INTEGER are read with == 1, so every
 * value other than 1 becomes false.
 */
package com.galveno.visual_third.db;

import android.database.Cursor;

import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;
import com.galveno.visual_third.entity.Transaction;
import com.galveno.visual_third.entity.UserCategory;

/**
 * Reads the current row of a cursor into an entity, each column by name, so the same code serves a
 * one-table cursor and the four-table join of QueryGenerator.
 */
public final class ReaderContract {
    private ReaderContract() {
    }

    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static final class TransactionsTable {
        public static Transaction populateModel(Cursor cursor) {
            // Only these 19 columns are read; finishDate, fullSms, isSynced and the other
            // TRANSACTIONS columns stay out of the Transaction. The argument order has to match
            // its constructor.
            return new Transaction(getInt(cursor, "tranId"), getString(cursor, "identifier"), getInt(cursor, "cardId"),
                    getInt(cursor, "userCategoryId"), getString(cursor, "categoryCode"), getString(cursor, "spentDate"),
                    getDouble(cursor, "spentLatitude"), getDouble(cursor, "spentLongitude"),
                    getDouble(cursor, "spentMoney"), getDouble(cursor, "oriSpentMoney"),
                    getInt(cursor, "installmentCount"), getString(cursor, "keyword"), getString(cursor, "currency"),
                    getInt(cursor, "dwType"), getString(cursor, "memo"), getInt(cursor, "isCustom") == 1,
                    getInt(cursor, "isDeleted") == 1, getString(cursor, "franchise"), getInt(cursor, "companyId"));
        }
    }

    public static final class UserCategoryTable {
        public static UserCategory populateModel(Cursor cursor) {
            // isCateExcept equal to 1 becomes the excluded flag; rows seeded by Db.onCreate carry
            // the default 0.
            return new UserCategory(getInt(cursor, "ucId"), getString(cursor, "repCode"),
                    getString(cursor, "userCateName"), getInt(cursor, "isCateExcept") == 1);
        }
    }

    public static final class CardTable {
        public static Card populateModel(Cursor cursor) {
            // isCardExcept is read the same way, and cardType stays the stored Constants.CardType
            // ordinal.
            return new Card(getInt(cursor, "cId"), getString(cursor, "cardName"), getInt(cursor, "cardType"),
                    getInt(cursor, "cardSubType"), getInt(cursor, "isCardExcept") == 1);
        }
    }

    public static final class CategoryTable {
        public static Category populateModel(Cursor cursor) {
            return new Category(getString(cursor, "cateCode"), getString(cursor, "largeName"),
                    getString(cursor, "mediumName"));
        }
    }
}
