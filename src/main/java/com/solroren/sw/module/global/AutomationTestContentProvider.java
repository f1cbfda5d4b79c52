/*
 * Exposes one content URI through which another process can run a query string against
 * MainDbProvider and receive a Cursor. Only query does anything; insert, delete and update return
 * 0 or null, and getType returns null.
 */
package com.solroren.sw.module.global;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Content provider that runs queries on the main database for automation tests
 */
public class AutomationTestContentProvider extends ContentProvider {

    private static final int CONTENT = 1;

    private static final String PROVIDER_AUTHORITY = "com.solroren.sw.SWE.db.AutomationTestContentProvider";
    private static final String CONTENT_PATH = "content";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/" + CONTENT_PATH);

    private static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the exact path "content" under this authority maps to CONTENT; every other URI
        // stays NO_MATCH, and query then returns null.
        sUriMatcher.addURI(PROVIDER_AUTHORITY, CONTENT_PATH, CONTENT);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        int match = sUriMatcher.match(uri);
        switch (match) {
            case CONTENT:
                // The selection argument is passed on as the whole query; projection,
                // selectionArgs and sortOrder are ignored, so no arguments are bound.
                return MainDbProvider.query(selection);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
