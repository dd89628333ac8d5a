/*
 * Drives the content provider directly, calling its insert, query, update and delete with the
 * contract's URIs. A provider is set up before each test, rows go in through small helpers that
 * build content values, and each check counts the rows a query cursor returns. The last test keeps
 * the database behind an earlier query and checks that deleting the base URI closes it, while
 * later inserts and queries still reach their table.
 */
package com.nornetia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The local database provider: each table's URIs reach their rows.
 */
@RunWith(AndroidJUnit4.class)
public class NornetiaProviderTest {

    private NornetiaProvider mProvider;

    @Before
    public void setUp() {
        mProvider = Robolectric.setupContentProvider(NornetiaProvider.class);
    }

    /**
     * The id is stored as a string, so the int 42 becomes "42", which is the same text later
     * passed to buildExerciseUri.
     */
    private static ContentValues values(String idColumn, Object id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(idColumn, String.valueOf(id));
        values.put(column, value);
        return values;
    }

    private int count(Uri uri) {
        // Try-with-resources closes the cursor once it has been counted.
        try (Cursor cursor = mProvider.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The tests below address these rows by id: trainings t1 and t2, and setting s1.
     */
    private void insertTwoTrainingsAndASetting() {
        mProvider.insert(NornetiaContract.Training.CONTENT_URI, values(NornetiaContract.Training.TRAINING_ID, "t1", NornetiaContract.Training.TRAINING_CONTENT, "a"));
        mProvider.insert(NornetiaContract.Training.CONTENT_URI, values(NornetiaContract.Training.TRAINING_ID, "t2", NornetiaContract.Training.TRAINING_CONTENT, "b"));
        mProvider.insert(NornetiaContract.Settings.CONTENT_URI, values(NornetiaContract.Settings.SETTINGS_ID, "s1", NornetiaContract.Settings.SETTINGS_CONTENT, "c"));
    }

    @Test
    public void exercisesUrisReachTheTable() {
        assertNotNull(mProvider.insert(NornetiaContract.Exercises.CONTENT_URI,
                values(NornetiaContract.Exercises.EXERCISE_ID, 42, NornetiaContract.Exercises.EXERCISE_NAME, "Squat")));
        assertEquals(1, count(NornetiaContract.Exercises.buildExerciseUri("42")));
    }

    @Test
    public void singleTrainingAndSettingsItemsAreUpdatedAndDeleted() {
        insertTwoTrainingsAndASetting();

        ContentValues content = new ContentValues();
        content.put(NornetiaContract.Settings.SETTINGS_CONTENT, "d");
        // Only s1 matches the item URI, so one row is updated; deleting t1 then leaves t2 alone in
        // the table, giving a count of 1.
        assertEquals(1, mProvider.update(NornetiaContract.Settings.buildJsonUri("s1"), content, null, null));
        assertEquals(1, mProvider.delete(NornetiaContract.Training.buildJsonUri("t1"), null, null));
        assertEquals(1, count(NornetiaContract.Training.CONTENT_URI));
    }

    @Test
    public void singleTrainingAndSettingsItemsAreQueried() {
        insertTwoTrainingsAndASetting();

        // Each item URI selects one row, even though the training table holds two.
        assertEquals(1, count(NornetiaContract.Training.buildJsonUri("t2")));
        assertEquals(1, count(NornetiaContract.Settings.buildJsonUri("s1")));
    }

    @Test
    public void deletingTheBaseUriClosesTheDatabaseAfterEarlierCalls() {
        SQLiteDatabase db;
        try (Cursor cursor = mProvider.query(NornetiaContract.Training.CONTENT_URI, null, null, null, null)) {
            // The cast reaches the database behind the cursor, which stays referenced after the
            // cursor closes.
            db = ((SQLiteCursor) cursor).getDatabase();
        }
        // A query on a second table means the delete comes after more than one earlier call.
        count(NornetiaContract.Settings.CONTENT_URI);

        mProvider.delete(NornetiaContract.BASE_CONTENT_URI, null, null);
        assertFalse(db.isOpen());
        // After the delete has closed that database, this insert and count show that the provider
        // still reaches the table.
        mProvider.insert(NornetiaContract.Training.CONTENT_URI, values(NornetiaContract.Training.TRAINING_ID, "t1", NornetiaContract.Training.TRAINING_CONTENT, "a"));
        assertEquals(1, count(NornetiaContract.Training.CONTENT_URI));
    }
}
