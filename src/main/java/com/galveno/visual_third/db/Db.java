/*
 * Opens the SDK's database file, builds every table once in onCreate and gives the DAOs thin
 * wrappers for queries and writes. Each wrapper asks SQLiteOpenHelper for the database on every
 * call, which creates the file and runs onCreate on first use. Category codes are derived from the
 * two seed tables. A large code gets the suffix 1010 and a medium code the suffix 10, so both
 * become six-digit cateCode values.
 */
package com.galveno.visual_third.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import galveno.parser.constants.Constants;

/**
 * The SDK's SQLite database. Column names are unique across TRANSACTIONS, CARDS, USER_CATEGORIES and
 * CATEGORIES, because QueryGenerator joins them with SELECT * and ReaderContract reads each column by
 * name. onCreate also seeds the rows the first run needs: the categories, the cash card and the report
 * notifications.
 */
public class Db extends SQLiteOpenHelper {
    private static final String DB_NAME = "galveno_visual.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on databases
     * already installed, so a schema change has to be applied there.
     */
    private static final int DB_VERSION = 1;

    // large code, large name
    private static final String[][] LARGE_CATEGORIES = {
            {"10", "미분류"}, {"22", "식비"}, {"24", "카페/간식"}, {"26", "술/유흥"}, {"32", "마트/편의점"},
            {"34", "온라인쇼핑"}, {"36", "쇼핑"}, {"42", "금융"}, {"44", "의료/건강"}, {"46", "뷰티/미용"},
            {"52", "생활"}, {"54", "교육"}, {"56", "문화/여가"}, {"62", "교통"}, {"64", "레포츠"},
            {"66", "여행/숙박"}, {"82", "경조사"}, {"84", "출금"}, {"88", "이체"}, {"90", "입금"}
    };

    // medium code, medium name (the large name comes from LARGE_CATEGORIES)
    private static final String[][] MEDIUM_CATEGORIES = {
            {"2212", "패스트푸드"}, {"2411", "커피"}, {"2613", "주점"}, {"4411", "병원"}, {"4412", "치과"},
            {"4413", "한의원"}, {"4414", "약국"}, {"4611", "헤어"}, {"4614", "네일"}, {"5611", "영화"},
            {"6216", "택시"}
    };

    public Db(Context context) {
        // The application context keeps the helper from holding on to an Activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // identifier is UNIQUE, so a plain insert of an identifier already stored fails and
        // Db.insert returns -1.
        db.execSQL("CREATE TABLE TRANSACTIONS ("
                + "tranId INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT NOT NULL UNIQUE, cardId INTEGER, "
                + "userCategoryId INTEGER, categoryCode TEXT, spentDate TEXT, finishDate TEXT, spentLatitude REAL, "
                + "spentLongitude REAL, spentMoney REAL, oriSpentMoney REAL, installmentCount INTEGER, keyword TEXT, "
                + "searchKeyword TEXT, repeatType INTEGER, currency TEXT, dwType INTEGER, sender TEXT, fullSms TEXT, "
                + "smsDate TEXT, smsType INTEGER, regId INTEGER, isOffset INTEGER, memo TEXT, isCustom INTEGER DEFAULT 0, "
                + "isSynced INTEGER DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0, isUpdateAll INTEGER DEFAULT 0, "
                + "franchise TEXT, companyId INTEGER DEFAULT 0, classCode TEXT, shouldRetrySearch INTEGER DEFAULT 0, "
                + "isUserUpdate INTEGER DEFAULT 0)");
        // A card is identified by its name, type and subtype together; CardDao.getCardId looks it
        // up by the same three values.
        db.execSQL("CREATE TABLE CARDS (cId INTEGER PRIMARY KEY AUTOINCREMENT, cardName TEXT, cardType INTEGER, "
                + "cardSubType INTEGER DEFAULT 0, isCardExcept INTEGER DEFAULT 0, UNIQUE(cardName, cardType, cardSubType))");
        // ucId is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns it as the rowid;
        // repCode is UNIQUE and holds a large code plus 1010.
        db.execSQL("CREATE TABLE USER_CATEGORIES (ucId INTEGER PRIMARY KEY, repCode TEXT UNIQUE, userCateName TEXT, "
                + "isCateExcept INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE CATEGORIES (cateCode TEXT PRIMARY KEY, largeName TEXT, mediumName TEXT)");
        db.execSQL("CREATE TABLE SENDER_TRANSACTIONS (stId INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT, tran_identifier TEXT)");
        // The pair is UNIQUE, so each direction of a currency pair keeps at most one rate.
        db.execSQL("CREATE TABLE CURRENCY (currency_id INTEGER PRIMARY KEY AUTOINCREMENT, currency_from TEXT, currency_to TEXT, "
                + "currency_rate REAL, currency_updated_at TEXT, UNIQUE(currency_from, currency_to))");
        // noti_id_pk has no AUTOINCREMENT because the seed rows below and NotificationDao.insert
        // give the id themselves.
        db.execSQL("CREATE TABLE NOTIFICATIONS (noti_id_pk INTEGER PRIMARY KEY, noti_name TEXT, noti_enable INTEGER DEFAULT 0, "
                + "noti_hour INTEGER, noti_should_open INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ADVERTISEMENTS (adId INTEGER PRIMARY KEY, adPriority INTEGER, title TEXT, content TEXT, "
                + "label TEXT, image TEXT, linkTo TEXT, query TEXT)");
        db.execSQL("CREATE TABLE NOTIFICATION_APPS (appId INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT UNIQUE, "
                + "appName TEXT, priority INTEGER DEFAULT 0)");
        // CONTENTS and CONDITIONS: created by the analysis area
        db.execSQL("CREATE TABLE CONTENTS (id INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER, categoryPriority INTEGER, "
                + "numOfOccurrence INTEGER, lCode INTEGER, linkTo TEXT, label TEXT, lContent TEXT, mContent TEXT, image TEXT, "
                + "rawKeys TEXT, lFuncKeys TEXT, mFuncKeys TEXT)");
        db.execSQL("CREATE TABLE CONDITIONS (conditionId INTEGER PRIMARY KEY AUTOINCREMENT, contentId INTEGER, funcKeys TEXT, "
                + "funcType TEXT, standard TEXT)");

        for (String[] large : LARGE_CATEGORIES) {
            // Each large category gets a CATEGORIES row and a USER_CATEGORIES row with the same
            // code: {"22", "식비"} gives cateCode and repCode "221010", with 식비 as both its large
            // and medium name.
            insertCategory(db, large[0] + "1010", large[1], large[1]);
            ContentValues values = new ContentValues();
            values.put("repCode", large[0] + "1010");
            values.put("userCateName", large[1]);
            db.insert("USER_CATEGORIES", null, values);
        }
        for (String[] medium : MEDIUM_CATEGORIES) {
            // The large codes all have two distinct digits, so a medium code matches at most one
            // of them by prefix, and every medium code listed has a match. For example, "2212"
            // matches "22" and becomes cateCode "221210", with large name 식비 and medium name
            // 패스트푸드.
            for (String[] large : LARGE_CATEGORIES) {
                if (medium[0].startsWith(large[0])) insertCategory(db, medium[0] + "10", large[1], medium[1]);
            }
        }
        ContentValues cash = new ContentValues();
        cash.put("cardName", "현금");
        // The enum's ordinal is stored, so reordering Constants.CardType changes which type the
        // stored rows mean.
        cash.put("cardType", Constants.CardType.CASH.ordinal());
        cash.put("cardSubType", 0);
        db.insert("CARDS", null, cash);
        String[] notifications = {"daily", "weekly", "monthly"};
        // The three rows get ids 1, 2 and 3 in this order, start switched off and are set to hour
        // 21.
        for (int i = 0; i < notifications.length; i++) {
            ContentValues values = new ContentValues();
            values.put("noti_id_pk", i + 1);
            values.put("noti_name", notifications[i]);
            values.put("noti_enable", 0);
            values.put("noti_hour", 21);
            db.insert("NOTIFICATIONS", null, values);
        }
    }

    private static void insertCategory(SQLiteDatabase db, String cateCode, String largeName, String mediumName) {
        ContentValues values = new ContentValues();
        values.put("cateCode", cateCode);
        values.put("largeName", largeName);
        values.put("mediumName", mediumName);
        db.insert("CATEGORIES", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only version: nothing to upgrade
    }

    /** The cursor stays open: the caller closes it. */
    public Cursor runQuery(String sql) {
        // No arguments are bound, so any value has to be written into the SQL text.
        return getReadableDatabase().rawQuery(sql, null);
    }

    public Cursor runQuery(String sql, String[] args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    /** The new row id, -1 on failure. */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public long insertOnReplace(String table, ContentValues values) {
        // CONFLICT_REPLACE deletes every row that clashes on the primary key or a UNIQUE column
        // and then inserts. Columns missing from values therefore fall back to their defaults
        // instead of keeping the old data.
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        // A null where updates every row; the number of changed rows is returned.
        return getWritableDatabase().update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        // A null where deletes every row in the table.
        return getWritableDatabase().delete(table, where, args);
    }
}
