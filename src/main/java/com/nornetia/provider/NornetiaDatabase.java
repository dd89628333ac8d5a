/*
 * Opens the app's SQLite database through SQLiteAssetHelper and counts its open handles: each
 * getReadableDatabase or getWritableDatabase call adds one to a shared counter, and close only
 * reaches the helper's own close when that counter falls back to zero, so each get has to be
 * paired with one close.
 */
package com.nornetia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class NornetiaDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "nornetia.db";

    private static final int DATABASE_VERSION = 7;

    interface Tables {
        String USER = "user";
        String FOOD_CATEGORIES = "food_categories";
        String EXERCISES = "exercices";
        String TRAINING = "training";
        String SETTINGS = "settings";
        String VIDEOS = "videos";
    }

    // Number of callers currently holding the database; it is only closed when this drops to zero.
    private int mOpenedConnections = 0;

    @Override
    public synchronized void close() {
        // With two gets outstanding, the first close leaves the count at 1 and keeps the database
        // open; the second brings it to 0 and closes it.
        if (--mOpenedConnections == 0) {
            super.close();
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        mOpenedConnections++;
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        mOpenedConnections++;
        return super.getWritableDatabase();
    }

    public NornetiaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

}
