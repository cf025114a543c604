package com.rallevel.yzy.web;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A system provider (contacts, calendar, media) for the tests: rows kept by first path segment; a query returns them all. */
public class RowsProvider extends ContentProvider {
    public final Map<String, List<ContentValues>> rows = new HashMap<>();

    public RowsProvider add(String table, Object... keysAndValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) v.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        insert(Uri.parse("content://x/" + table), v);
        return this;
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> list = rows.getOrDefault(uri.getPathSegments().get(0), new ArrayList<>());
        MatrixCursor c = new MatrixCursor(projection != null ? projection
                : list.isEmpty() ? new String[]{"_id"} : list.get(0).keySet().toArray(new String[0]));
        for (ContentValues v : list) {
            MatrixCursor.RowBuilder row = c.newRow();
            for (String column : c.getColumnNames()) row.add(v.get(column));
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> list = rows.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        if (!values.containsKey("_id")) values.put("_id", list.size() + 1);
        list.add(values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), list.size());
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
