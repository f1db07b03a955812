/*
 * Answers queries for spending sums; insert, delete and update all throw. query maps the URI to a
 * kind, fetches the repository on each call, and either builds a one-cell cursor for month and
 * week or returns the repository's grouped cursor for card, category and keyword. Projection,
 * selection and sortOrder are ignored; only the first two selectionArgs are read.
 */
package com.galveno.visual_third.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;

/**
 * Read-only sums of the spending stored between two dates, for the VisualContract URIs.
 * selectionArgs = {from, to}, both "yyyyMMddHHmmss" (from inclusive, to exclusive).
 * month/week give one row with the total; card/category/keyword give one row per group.
 */
public class VisualProvider extends ContentProvider {

    /**
     * Match codes; the grouping codes double as the group kind handed to the repository.
     */
    private static final int SUM = 1;
    private static final int CARD = 3;
    private static final int CATEGORY = 4;
    private static final int KEYWORD = 5;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "month" and "week" share SUM, so they differ only in the dates the caller passes as
        // selectionArgs.
        uriMatcher.addURI(VisualContract.AUTHORITY, "month", SUM);
        uriMatcher.addURI(VisualContract.AUTHORITY, "week", SUM);
        uriMatcher.addURI(VisualContract.AUTHORITY, "card", CARD);
        uriMatcher.addURI(VisualContract.AUTHORITY, "category", CATEGORY);
        uriMatcher.addURI(VisualContract.AUTHORITY, "keyword", KEYWORD);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the repository is fetched through RepositoryHolder on each
        // query.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int type = uriMatcher.match(uri);
        // An unknown path throws instead of returning a null cursor.
        if (type == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        VisualRepository repository = RepositoryHolder.getInstance(getContext()).getVisualRepository();
        if (type == SUM) {
            // The total comes back as one row in a single column named "SUM(spentMoney)".
            MatrixCursor cursor = new MatrixCursor(new String[]{"SUM(spentMoney)"});
            // selectionArgs must hold at least two entries; a null array throws
            // NullPointerException and a shorter one ArrayIndexOutOfBoundsException.
            cursor.addRow(new Object[]{repository.getSum(selectionArgs[0], selectionArgs[1])});
            return cursor;
        }
        // The match code (3, 4 or 5) is passed on, and the repository builds the grouped cursor
        // for that kind.
        return repository.getSum(selectionArgs[0], selectionArgs[1], type);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
