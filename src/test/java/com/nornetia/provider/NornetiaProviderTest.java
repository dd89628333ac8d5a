package com.nornetia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;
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

    private static ContentValues values(String idColumn, Object id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(idColumn, String.valueOf(id));
        values.put(column, value);
        return values;
    }

    private int count(Uri uri) {
        try (Cursor cursor = mProvider.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void exercisesUrisReachTheTable() {
        assertNotNull(mProvider.insert(NornetiaContract.Exercises.CONTENT_URI,
                values(NornetiaContract.Exercises.EXERCISE_ID, 42, NornetiaContract.Exercises.EXERCISE_NAME, "Squat")));
        assertEquals(1, count(NornetiaContract.Exercises.buildExerciseUri("42")));
    }
}
