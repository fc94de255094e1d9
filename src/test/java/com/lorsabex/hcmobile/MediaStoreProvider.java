/*
 * Registered by tests under the media authority, it keeps every inserted ContentValues in order
 * and answers any query with one _id column holding 1 through the number of stored rows.
 */
package com.lorsabex.hcmobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's media store ("media" authority): keeps the inserted rows and answers their ids.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Public so a test can read what the app inserted; a row's id is its list index plus one.
     */
    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (int i = 0; i < rows.size(); i++) {
            cursor.addRow(new Object[]{i + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the list size after the add, so the first insert returns uri/1 and the third
        // uri/3, matching the ids query lists.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete and update change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
