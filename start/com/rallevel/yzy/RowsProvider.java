package com.rallevel.yzy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts, calendar and media stores for the start and the tests (Robolectric has none): rows
 * with any columns go in through insert (the runner's `insert` line); a uri's path names its table,
 * a trailing id selects that row, and the selection is SQL over the columns. A row's file is opened by openFile.
 */
public class RowsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri, ContentValues values) {
        List<String> path = new ArrayList<>(uri.getPathSegments());
        if (!path.isEmpty() && TextUtils.isDigitsOnly(path.get(path.size() - 1))) path.remove(path.size() - 1);
        String table = "t_" + TextUtils.join("_", path);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        for (String column : values.keySet()) {
            try {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " NUMERIC"); // "1" and 1 compare equal
            } catch (SQLiteException alreadyThere) {
                // the column is there
            }
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("media".equals(uri.getAuthority()) && !values.containsKey("date_added")) { // MediaStore stamps each new row
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri, values), null, values));
        getContext().getContentResolver().notifyChange(uri, null); // as the device's stores do
        return row;
    }

    /** A uri ending in a row id selects that row. */
    private static String id(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && TextUtils.isDigitsOnly(id) ? id : null;
    }

    private static String where(Uri uri, String selection) {
        return id(uri) != null ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(Uri uri, String[] args) {
        return id(uri) != null ? DatabaseUtils.appendSelectionArgs(args, new String[]{id(uri)}) : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        try {
            return db.query(table(uri, new ContentValues()), projection, where(uri, selection), args(uri, args), null, null, sort);
        } catch (SQLiteException noSuchColumn) { // a column no row has yet: no row matches
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int rows = db.delete(table(uri, new ContentValues()), where(uri, selection), args(uri, args));
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, values), values, where(uri, selection), args(uri, args));
    }

    /** A row's file is the path in its _data column; a row without one gets a new file there (MediaStore's insertImage writes it). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues data = new ContentValues();
        data.putNull("_data");
        table(uri, data); // the column is there
        String path;
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException("no row " + uri);
            path = row.getString(0);
        }
        if (path == null) {
            path = new File(getContext().getCacheDir(), uri.getAuthority() + uri.getPath().replace('/', '_')).getPath();
            data.put("_data", path);
            update(uri, data, null, null);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
