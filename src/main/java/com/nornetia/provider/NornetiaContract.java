package com.nornetia.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Contract class for interacting with {@link NornetiaProvider}.
 */
public class NornetiaContract {

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private NornetiaContract() {
    }

    /**
     * Content provider authority.
     */
    public static final String CONTENT_AUTHORITY = "com.teamfitwellness.programs.NornetiaProvider";

    /**
     * Base URI. (content://com.teamfitwellness.programs.NornetiaProvider)
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Paths
     */
    private static final String PATH_USER = "user";
    private static final String PATH_FOOD_CATEGORIES = "food_categories";
    private static final String PATH_EXERCISES = "exercises";
    private static final String PATH_TRAINING = "training";
    private static final String PATH_SETTINGS = "settings";


    /**
     * The provider only checks that this parameter is non-empty, so any value, including "false",
     * turns on DISTINCT.
     */
    public static final String QUERY_PARAMETER_DISTINCT = "distinct";

    /**
     * Holds four paths; PATH_SETTINGS is not part of this list.
     */
    public static final String[] TOP_LEVEL_PATHS = {
            PATH_USER,
            PATH_FOOD_CATEGORIES,
            PATH_EXERCISES,
            PATH_TRAINING
    };

    /**
     * Mixed into every table class below, so each one exposes the same UPDATED column name.
     */
    private interface SyncColumns {
        /**
         * Last time this entry was updated or synchronized.
         */
        String UPDATED = "updated";
    }


    /**
     * Columns of the user table.
     */
    interface UserColumns {
        /**
         * The user's id
         */
        String USER_ID = "id";

        String USER_CONTENT = "content";
    }

    /**
     * Columns of the food categories table.
     */
    interface FoodCategoriesColumns {
        /**
         * The category's id
         */
        String CATEGORY_ID = "id";

        String CATEGORY_NAME = "name";

        String CATEGORY_PARENT_ID = "parent_id";

        String CATEGORY_END = "end";
    }

    /**
     * Columns of the exercises table.
     */
    interface ExercisesColumns {
        /**
         * The exercise's id
         */
        String EXERCISE_ID = "exercise_id";

        String EXERCISE_NAME = "exercise_name";
    }

    /**
     * Columns of the training table.
     */
    interface TrainingColumns {
        /**
         * The training's id
         */
        String TRAINING_ID = "id";

        String TRAINING_CONTENT = "content";
    }

    /**
     * Columns of the settings table.
     */
    interface SettingsColumns {
        /**
         * The settings entry's id
         */
        String SETTINGS_ID = "id";

        String SETTINGS_CONTENT = "content";
    }


    /**
     * BaseColumns adds _ID ("_id") next to USER_ID ("id"); these are two separate column names.
     */
    public static class User implements UserColumns, BaseColumns, SyncColumns {

        /**
         * Resolves to "vnd.android.cursor.dir/vnd.nornetia.user", and CONTENT_ITEM_TYPE to the same
         * with "item" in place of "dir".
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nornetia.user";

        /**
         * MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nornetia.user";


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();

        /**
         * appendPath encodes the value, so an id containing "/" still becomes a single segment
         * that getJsonId can read back.
         */
        public static Uri buildUserUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Read the item ID from the second path segment of the given URI.
         */
        public static String getJsonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class FoodCategories implements FoodCategoriesColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nornetia.food_categories";

        /**
         * MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nornetia.food_categories";


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOOD_CATEGORIES).build();

        public static Uri buildCategoryUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Read the item ID from the second path segment of the given URI.
         */
        public static String getJsonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Exercises implements ExercisesColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nornetia.exercise";

        /**
         * MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nornetia.exercise";


        /**
         * Package-private, unlike the CONTENT_URI of the other tables, so code outside this
         * package cannot reach it.
         */
        static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EXERCISES).build();

        public static Uri buildExerciseUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Read the item ID from the second path segment of the given URI.
         */
        public static String getJsonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Training implements TrainingColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nornetia.training";

        /**
         * MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nornetia.training";


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRAINING).build();

        public static Uri buildJsonUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Read the item ID from the second path segment of the given URI.
         */
        public static String getJsonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Settings implements SettingsColumns, BaseColumns, SyncColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.nornetia.settings";

        /**
         * MIME type for a single item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.nornetia.settings";


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SETTINGS).build();

        public static Uri buildJsonUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Read the item ID from the second path segment of the given URI.
         */
        public static String getJsonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Appends to a Uri the "caller_is_syncadapter" query parameter
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        // The builder keeps any query parameters already on the URI and adds this one after them.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Checks if the "caller_is_syncadapter" query parameter is present in the Uri
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        // TextUtils.equals accepts null, so a URI without the parameter gives false. Only the
        // exact text "true" counts; "TRUE" or "1" do not.
        return TextUtils.equals("true", uri.getQueryParameter("caller_is_syncadapter"));
    }
}
