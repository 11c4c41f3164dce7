/*
 * Serves a single SQLite table of alarms through a lazily opened SQLiteOpenHelper. A URI with an
 * id after the table path addresses one row by _id and ignores the caller's selection. A shorter
 * URI passes the selection through. Queries, inserts and deletes reach the table; update changes
 * nothing and returns 0.
 */
package com.torleren.eksp.alarmclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** 闹钟表 alarms.db，供 Alarms 存取 */
public class AlarmProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minutes INTEGER,"
                        + " daysofweek INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Only the helper is built here; the database file and table are created on the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    private static boolean one(Uri uri) {
        // Tells a row URI from the table URI by segment count: ".../alarm/5" has two segments,
        // ".../alarm" has one.
        return uri.getPathSegments().size() > 1;
    }

    private static String[] id(Uri uri) {
        // parseId reads the last segment as a number, so ".../alarm/5" yields {"5"}.
        return new String[]{String.valueOf(ContentUris.parseId(uri))};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return helper.getReadableDatabase().query("alarms", projection, one(uri) ? "_id=?" : selection, one(uri) ? id(uri) : args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI is built from Alarms.CONTENT_URI plus the new row id.
        // SQLiteDatabase.insert gives -1 on failure, and that number is appended the same way.
        return ContentUris.withAppendedId(Alarms.CONTENT_URI, helper.getWritableDatabase().insert("alarms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return helper.getWritableDatabase().delete("alarms", one(uri) ? "_id=?" : selection, one(uri) ? id(uri) : args);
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
