/*
 * Serves content URIs from the tables of NornetiaDatabase. Each call first turns its URI into a
 * match code with sUriMatcher; query, update and delete then map that code to a SelectionBuilder
 * holding the table and, for single-item URIs, an id filter, to which the caller's selection is
 * added. Insert accepts only collection URIs and returns a single-item URI built from the new row
 * id. Every write notifies observers of the URI unless it carries the sync-adapter flag, and a
 * delete on the bare base URI wipes the whole database file and swaps in a new helper.
 */
package com.nornetia.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;

import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;

import java.util.Arrays;

public class NornetiaProvider extends ContentProvider {

    private static final String TAG = LogUtils.makeLogTag(NornetiaProvider.class);

    /**
     * Set in onCreate and replaced by deleteDatabase; every operation reads this field when it
     * runs, so calls made after a wipe reach the new helper.
     */
    private NornetiaDatabase mOpenHelper;

    /**
     * The match codes below are compile-time constants, so buildUriMatcher can use them even
     * though this field is initialized above them.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Each collection code and its single-item code differ by one; the values only need to be
     * distinct from each other and from NO_MATCH.
     */
    private static final int USER = 220;
    private static final int USER_ID = 221;

    private static final int FOOD_CATEGORIES = 230;
    private static final int FOOD_CATEGORIES_ID = 231;

    private static final int EXERCISES = 100;
    private static final int EXERCISES_ID = 101;

    private static final int TRAINING = 240;
    private static final int TRAINING_ID = 241;

    private static final int SETTINGS = 260;
    private static final int SETTINGS_ID = 261;


    /**
     * Build and return a {@link UriMatcher} that catches all {@link Uri}
     * variations supported by this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // URIs that were not added make match return NO_MATCH, which falls to the default branch
        // of every switch in this class.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = NornetiaContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "user", USER);
        // The star matches exactly one path segment of any text, so "user/42" gives USER_ID while
        // "user/42/x" matches nothing.
        matcher.addURI(authority, "user/*", USER_ID);

        matcher.addURI(authority, "food_categories", FOOD_CATEGORIES);
        matcher.addURI(authority, "food_categories/*", FOOD_CATEGORIES_ID);

        matcher.addURI(authority, "exercises", EXERCISES);
        matcher.addURI(authority, "exercises/*", EXERCISES_ID);

        matcher.addURI(authority, "training", TRAINING);
        matcher.addURI(authority, "training/*", TRAINING_ID);

        matcher.addURI(authority, "settings", SETTINGS);
        matcher.addURI(authority, "settings/*", SETTINGS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; that happens on the first get call.
        mOpenHelper = new NornetiaDatabase(getContext());
        return true;
    }

    /**
     * Delete the database: close the current connection, delete the database
     * file and re-open a fresh helper.
     */
    private void deleteDatabase() {
        // Order matters. Close first so the file is not deleted while the helper still holds it
        // open; the database itself is closed, as the helper's close only counts down the gets that
        // this provider never pairs with a close. Then create a new helper so later calls get a
        // fresh, empty database instead of a closed one.
        mOpenHelper.getWritableDatabase().close();
        NornetiaDatabase.deleteDatabase(getContext());
        mOpenHelper = new NornetiaDatabase(getContext());
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw instead of returning null, so callers learn at once that the URI is
        // outside this provider.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case USER: {
                return NornetiaContract.User.CONTENT_TYPE;
            }
            case USER_ID: {
                return NornetiaContract.User.CONTENT_ITEM_TYPE;
            }
            case FOOD_CATEGORIES: {
                return NornetiaContract.FoodCategories.CONTENT_TYPE;
            }
            case FOOD_CATEGORIES_ID: {
                return NornetiaContract.FoodCategories.CONTENT_ITEM_TYPE;
            }
            case EXERCISES: {
                return NornetiaContract.Exercises.CONTENT_TYPE;
            }
            case EXERCISES_ID: {
                return NornetiaContract.Exercises.CONTENT_ITEM_TYPE;
            }
            case TRAINING: {
                return NornetiaContract.Training.CONTENT_TYPE;
            }
            case TRAINING_ID: {
                return NornetiaContract.Training.CONTENT_ITEM_TYPE;
            }
            case SETTINGS: {
                return NornetiaContract.Settings.CONTENT_TYPE;
            }
            case SETTINGS_ID: {
                return NornetiaContract.Settings.CONTENT_ITEM_TYPE;
            }
            default: {
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Even reads take the writable handle, and with NornetiaDatabase each such get also raises
        // its connection count.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        LogUtils.LOGD(TAG, "uri=" + uri + " match=" + match + " proj=" + Arrays.toString(projection) +
                " selection=" + selection + " args=" + Arrays.toString(selectionArgs) + ")");

        // An unmatched URI throws UnsupportedOperationException here, before any SQL runs.
        final SelectionBuilder builder = buildExpandedSelection(uri, match);

        // Any non-empty value turns on SELECT DISTINCT, so "?distinct=1" and even
        // "?distinct=false" both enable it; an absent or empty parameter leaves it off.
        boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter(NornetiaContract.QUERY_PARAMETER_DISTINCT));


        // The caller's selection goes onto the same builder that already holds the table and, for
        // single-item URIs, the id condition.
        Cursor cursor = builder
                .where(selection, selectionArgs)
                .query(db, distinct, projection, sortOrder, null);

        Context context = getContext();
        // Registering the request URI lets the cursor learn of later notifyChange calls on that
        // URI.
        if (null != context) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This runs before the try block, so a null values argument throws NullPointerException to
        // the caller rather than returning null.
        LogUtils.LOGD(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        try {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final int match = sUriMatcher.match(uri);
            NornetiaContract.hasCallerIsSyncAdapterParameter(uri);
            // Only collection URIs are accepted; an item URI such as "user/5" reaches the default
            // branch, whose exception is caught below, so the caller gets null.
            switch (match) {
                case EXERCISES: {
                    // insertOrThrow throws on a failed insert instead of returning -1; a new row
                    // id of 12 becomes the returned URI ending in exercises/12.
                    long _id = db.insertOrThrow(NornetiaDatabase.Tables.EXERCISES, null, values);
                    notifyChange(uri);
                    return NornetiaContract.Exercises.buildExerciseUri(Long.toString(_id));
                }
                case USER: {
                    long _id = db.insertOrThrow(NornetiaDatabase.Tables.USER, null, values);
                    notifyChange(uri);
                    return NornetiaContract.User.buildUserUri(Long.toString(_id));
                }
                case FOOD_CATEGORIES: {
                    long _id = db.insertOrThrow(NornetiaDatabase.Tables.FOOD_CATEGORIES, null, values);
                    notifyChange(uri);
                    return NornetiaContract.FoodCategories.buildCategoryUri(Long.toString(_id));
                }
                case TRAINING: {
                    long _id = db.insertOrThrow(NornetiaDatabase.Tables.TRAINING, null, values);
                    notifyChange(uri);
                    return NornetiaContract.Training.buildJsonUri(Long.toString(_id));
                }
                case SETTINGS: {
                    long _id = db.insertOrThrow(NornetiaDatabase.Tables.SETTINGS, null, values);
                    notifyChange(uri);
                    return NornetiaContract.Settings.buildJsonUri(Long.toString(_id));
                }
                default: {
                    throw new UnsupportedOperationException("Unknown insert uri: " + uri);
                }
            }
        } catch (SQLiteDiskIOException e) {
            LogUtils.LOGE(TAG, "contentProvider insert() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
        } catch (Throwable e) {
            LogUtils.LOGE(TAG, "contentProvider insert() failed: ", e);
        }
        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGD(TAG, "delete(uri=" + uri + ")");
        // Only the exact base URI, with no path, triggers the wipe; a URI ending in /user is
        // deleted row by row through the table below.
        if (uri.equals(NornetiaContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            // The wipe reports a fixed count of 1, whatever number of rows existed.
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The returned count is the number of rows removed; an unknown URI throws from
        // buildSimpleSelection before anything is deleted.
        int result = buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);

        // Observers are notified even when no row was removed.
        notifyChange(uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.LOGD(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        sUriMatcher.match(uri);
        // The result is the number of rows changed, taken through the same table and id mapping as
        // delete.
        int result = buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);

        notifyChange(uri);
        return result;
    }

    /**
     * Notifies the system that the given {@link Uri} has changed.
     */
    private void notifyChange(Uri uri) {
        // We only notify changes if the caller is not the sync adapter.
        if (!NornetiaContract.hasCallerIsSyncAdapterParameter(uri)) {
            // Passing null as the observer means no observer is excluded from the notification.
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}. Used by {@link #update} and {@link #delete}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case USER: {
                return builder.table(NornetiaDatabase.Tables.USER);
            }
            case USER_ID: {
                final String JsonId = NornetiaContract.User.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.USER).where(NornetiaContract.User.USER_ID + "=?", JsonId);
            }

            case FOOD_CATEGORIES: {
                return builder.table(NornetiaDatabase.Tables.FOOD_CATEGORIES);
            }
            case FOOD_CATEGORIES_ID: {
                final String JsonId = NornetiaContract.FoodCategories.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.FOOD_CATEGORIES).where(NornetiaContract.FoodCategories.CATEGORY_ID + "=?", JsonId);
            }

            case EXERCISES: {
                return builder.table(NornetiaDatabase.Tables.EXERCISES);
            }

            case EXERCISES_ID: {
                final String JsonId = NornetiaContract.Exercises.getJsonId(uri);
                // Exercises filter on the exercise_id column rather than id, and use the table
                // name held in Tables.EXERCISES.
                return builder.table(NornetiaDatabase.Tables.EXERCISES).where(NornetiaContract.Exercises.EXERCISE_ID + "=?", JsonId);
            }

            case TRAINING: {
                return builder.table(NornetiaDatabase.Tables.TRAINING);
            }
            case TRAINING_ID: {
                final String JsonId = NornetiaContract.Training.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.TRAINING).where(NornetiaContract.Training.TRAINING_ID + "=?", JsonId);
            }

            case SETTINGS: {
                return builder.table(NornetiaDatabase.Tables.SETTINGS);
            }
            case SETTINGS_ID: {
                final String JsonId = NornetiaContract.Settings.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.SETTINGS).where(NornetiaContract.Settings.SETTINGS_ID + "=?", JsonId);
            }

            default: {
                // The message includes the match code, which is NO_MATCH for any URI not added to
                // the matcher.
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Build a {@link SelectionBuilder} to match the requested
     * {@link Uri}. Used by {@link #query}.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // Takes the match code that query already computed, so the URI is not matched twice; the
        // mapping from code to table and id filter is the same as in buildSimpleSelection.
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {

            case USER: {
                return builder.table(NornetiaDatabase.Tables.USER);
            }
            case USER_ID: {
                final String JsonId = NornetiaContract.User.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.USER).where(NornetiaContract.User.USER_ID + "=?", JsonId);
            }

            case FOOD_CATEGORIES: {
                return builder.table(NornetiaDatabase.Tables.FOOD_CATEGORIES);
            }
            case FOOD_CATEGORIES_ID: {
                final String JsonId = NornetiaContract.FoodCategories.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.FOOD_CATEGORIES).where(NornetiaContract.FoodCategories.CATEGORY_ID + "=?", JsonId);
            }

            case EXERCISES: {
                return builder.table(NornetiaDatabase.Tables.EXERCISES);
            }

            case EXERCISES_ID: {
                final String JsonId = NornetiaContract.Exercises.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.EXERCISES).where(NornetiaContract.Exercises.EXERCISE_ID + "=?", JsonId);
            }

            case TRAINING: {
                return builder.table(NornetiaDatabase.Tables.TRAINING);
            }
            case TRAINING_ID: {
                final String JsonId = NornetiaContract.Training.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.TRAINING).where(NornetiaContract.Training.TRAINING_ID + "=?", JsonId);
            }

            case SETTINGS: {
                return builder.table(NornetiaDatabase.Tables.SETTINGS);
            }
            case SETTINGS_ID: {
                final String JsonId = NornetiaContract.Settings.getJsonId(uri);
                return builder.table(NornetiaDatabase.Tables.SETTINGS).where(NornetiaContract.Settings.SETTINGS_ID + "=?", JsonId);
            }


            default: {

                // Nothing in query catches this, so the exception reaches the caller.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }
    }
}
