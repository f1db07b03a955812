/*
 * Stores and reads analysis contents and their conditions in two tables through the shared Db.
 * loadContents reads all conditions first into a map keyed by content id, then scans all contents,
 * keeping those with the requested large code and attaching their conditions. mergeAnalysis writes
 * the other way: each content is written under its id and its condition rows are deleted and
 * rewritten. SQL errors while reading are logged and give partial or empty results instead of
 * throwing.
 */
package com.galveno.visual_third.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.galveno.visual_third.db.Db;
import com.galveno.visual_third.db.QueryGenerator;
import com.galveno.visual_third.entity.Condition;
import com.galveno.visual_third.entity.Contents;
import com.galveno.visual_third.entity.JoinedContent;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The analysis contents (CONTENTS) and their conditions (CONDITIONS), as the resource server
 * sends them.
 */
public class AnalysisRepository {
    /**
     * Created lazily under the class lock and shared by every caller.
     */
    private static AnalysisRepository instance;
    private final Db db;

    private AnalysisRepository(Db db) {
        this.db = db;
    }

    public static AnalysisRepository getInstance(Context context) {
        synchronized (AnalysisRepository.class) {
            if (instance == null) {
                // Built on the Db held by RepositoryHolder; the application context is passed so
                // no screen context is kept.
                instance = new AnalysisRepository(RepositoryHolder.getInstance(context.getApplicationContext()).getDb());
            }
            return instance;
        }
    }

    /** The contents of large code `code`, each with its conditions. */
    public ArrayList<JoinedContent> loadContents(int code) {
        ArrayList<JoinedContent> contents = new ArrayList<>();
        // Conditions are loaded once for the whole scan, so each content's conditions come from
        // one map lookup rather than one query per content.
        HashMap<Integer, ArrayList<Condition>> conditions = loadConditions();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.contents());
            while (cursor.moveToNext()) {
                // The lCode filter is applied here in Java on every row the query returns;
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                // which the SQLiteException catch below does not catch.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("lCode")) != code) {
                    continue;
                }
                // code is passed as the content's lCode since it equals the row's value once the
                // check above has passed.
                Contents content = new Contents(getInt(cursor, "id"), getInt(cursor, "priority"),
                        getInt(cursor, "categoryPriority"), getInt(cursor, "numOfOccurrence"), code,
                        getString(cursor, "linkTo"), getString(cursor, "label"),
                        getString(cursor, "lContent"), getString(cursor, "mContent"),
                        getString(cursor, "image"), getString(cursor, "rawKeys"),
                        getString(cursor, "lFuncKeys"), getString(cursor, "mFuncKeys"));
                ArrayList<Condition> contentConditions = conditions.get(content.getId());
                // A content with no conditions gets an empty list, never null, so callers can
                // iterate without a null check.
                contents.add(new JoinedContent(content, contentConditions == null ? new ArrayList<Condition>() : contentConditions));
            }
        } catch (SQLiteException e) {
            // A SQL error ends the scan and the contents gathered so far are returned.
            Utils.LOG("loadContents", e.toString());
        } finally {
            // Closing in finally releases the cursor even when a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contents;
    }

    private HashMap<Integer, ArrayList<Condition>> loadConditions() {
        HashMap<Integer, ArrayList<Condition>> conditions = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.runQuery(QueryGenerator.conditions());
            while (cursor.moveToNext()) {
                // Rows are grouped by contentId: e.g. rows for contents 4, 4 and 9 give {4: two
                // conditions, 9: one condition}.
                Condition condition = new Condition(getInt(cursor, "contentId"), getString(cursor, "funcKeys"),
                        getString(cursor, "funcType"), getString(cursor, "standard"));
                ArrayList<Condition> list = conditions.get(condition.getContentId());
                // The first condition of a content creates its list; later ones are appended in
                // cursor order.
                if (list == null) {
                    list = new ArrayList<>();
                    conditions.put(condition.getContentId(), list);
                }
                list.add(condition);
            }
        } catch (SQLiteException e) {
            Utils.LOG("loadConditions", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conditions;
    }

    /** Stores the server's contents under their own ids; each one's conditions replace the old. */
    public void mergeAnalysis(List<Contents> contents) {
        // An empty list writes nothing; a null list throws NullPointerException.
        for (Contents content : contents) {
            ContentValues values = new ContentValues();
            // The id comes from the server's content rather than being assigned by the database,
            // so conditions can refer to it.
            values.put("id", content.getId());
            values.put("priority", content.getPriority());
            values.put("categoryPriority", content.getCategoryPriority());
            values.put("numOfOccurrence", content.getNumOfOccurrence());
            values.put("lCode", content.getlCode());
            values.put("linkTo", content.getLinkTo());
            values.put("label", content.getLabel());
            values.put("lContent", content.getlContent());
            values.put("mContent", content.getmContent());
            values.put("image", content.getImage());
            values.put("rawKeys", content.getRawKeys());
            values.put("lFuncKeys", content.getlFuncKeys());
            values.put("mFuncKeys", content.getmFuncKeys());
            db.insertOnReplace("CONTENTS", values);

            String[] contentId = new String[]{String.valueOf(content.getId())};
            // Old conditions are deleted before the null check, so a content sent with null
            // conditions ends up with none stored.
            db.delete("CONDITIONS", "contentId = ?", contentId);
            if (content.getConditions() == null) {
                continue;
            }
            for (Condition condition : content.getConditions()) {
                ContentValues conditionValues = new ContentValues();
                // Each condition is stored under the id of the content it came with, not under its
                // own contentId value.
                conditionValues.put("contentId", content.getId());
                conditionValues.put("funcKeys", condition.getFuncKeys());
                conditionValues.put("funcType", condition.getFuncType());
                conditionValues.put("standard", condition.getStandard());
                db.insert("CONDITIONS", conditionValues);
            }
        }
    }

    /**
     * Columns are found by name, so a missing column throws IllegalArgumentException instead of
     * reading the wrong index.
     */
    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
