/*
 * Holds constants for a content provider and its callers: the authority, a base content URI built
 * from it, and five child URIs, each made by appending one path segment to that base.
 */
package com.galveno.visual_third.provider;

import android.net.Uri;

public class VisualContract {

    public static final String ID = "#";

    public static final String AUTHORITY = "galveno.provider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri MONTH_PATH_URI = BASE_URI.buildUpon().appendPath("month").build();
    public static final Uri WEEK_PATH_URI = BASE_URI.buildUpon().appendPath("week").build();
    public static final Uri CARD_PATH_URI = BASE_URI.buildUpon().appendPath("card").build();
    public static final Uri CATEGORY_PATH_URI = BASE_URI.buildUpon().appendPath("category").build();
    public static final Uri KEYWORD_PATH_URI = BASE_URI.buildUpon().appendPath("keyword").build();
}
