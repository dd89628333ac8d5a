/*
 * Saves the parts of a training as one JSON text in the training table, keyed by training id, and
 * rebuilds them later through the app's ContentResolver. toJson wraps each part with its runtime
 * class name, and fromJson loads that class by name before letting Gson decode the part, so the
 * concrete subclasses survive the round trip. setTrainingParts deletes the old row before
 * inserting the new one. getTrainingParts returns null when nothing is stored and also when
 * reading or parsing fails, logging the error.
 */
package com.nornetia.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornetia.MyApplication;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.provider.NornetiaContract;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.LogUtils;

/**
 * The parts of the training in progress, kept in the training table (one row per training, the
 * parts as JSON) so that the runner can be restored after the app was killed.
 */
public class DaoTraining {
    private static final String TAG = LogUtils.makeLogTag(DaoTraining.class);

    // Each part is stored with its concrete class, as TrainingPart is abstract.
    private static final String KEY_CLASS = "class";
    /**
     * Holds the part's own fields, decoded with the class named under KEY_CLASS.
     */
    private static final String KEY_PART = "part";

    /**
     * Never instantiated; every member is static.
     */
    private DaoTraining() {
    }

    private static ContentResolver getContentResolver() {
        return MyApplication.getInstance().getContentResolver();
    }

    /**
     * @return the parts stored for the training, or null when none are stored
     */
    public static TrainingPartsList getTrainingParts(String trainingId) {
        String content = null;
        try (Cursor cursor = getContentResolver().query(NornetiaContract.Training.CONTENT_URI,
                new String[]{NornetiaContract.Training.TRAINING_CONTENT},
                NornetiaContract.Training.TRAINING_ID + "=?", new String[]{trainingId}, null)) {
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                content = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A failed query is logged and reported as null, the same as having no stored parts.
            LogUtils.LOGE(TAG, "Failed to read training parts #" + trainingId, e);
            return null;
        }
        return content != null ? fromJson(content) : null;
    }

    /**
     * Stores the parts of the training in place of the ones stored before.
     */
    public static void setTrainingParts(String trainingId, TrainingPartsList trainingParts) {
        ContentResolver resolver = getContentResolver();
        // Deleting first keeps one row per training id for rows written here; passing null thus
        // only removes the stored parts.
        resolver.delete(NornetiaContract.Training.CONTENT_URI,
                NornetiaContract.Training.TRAINING_ID + "=?", new String[]{trainingId});
        if (trainingParts == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(NornetiaContract.Training.TRAINING_ID, trainingId);
        values.put(NornetiaContract.Training.TRAINING_CONTENT, toJson(trainingParts));
        values.put(NornetiaContract.Training.UPDATED, System.currentTimeMillis());
        resolver.insert(NornetiaContract.Training.CONTENT_URI, values);
    }

    /**
     * Removes every stored training.
     */
    public static void clearAll() {
        getContentResolver().delete(NornetiaContract.Training.CONTENT_URI, null, null);
    }

    private static String toJson(TrainingPartsList trainingParts) {
        Gson gson = GsonUtils.createGsonBuilder(true);
        JsonArray array = new JsonArray();
        for (TrainingPart part : trainingParts) {
            JsonObject item = new JsonObject();
            // The fully qualified name is what Class.forName in fromJson needs, so renaming or
            // moving a part class makes rows stored earlier fail to parse.
            item.addProperty(KEY_CLASS, part.getClass().getName());
            // Serializing with the runtime class keeps the subclass fields that the abstract
            // TrainingPart type would not describe.
            item.add(KEY_PART, gson.toJsonTree(part, part.getClass()));
            array.add(item);
        }
        // A list with one bodybuilding part becomes
        // [{"class":"com.nornetia.model.training.TrainingPartBodybuilding","part":{...}}].
        return array.toString();
    }

    private static TrainingPartsList fromJson(String json) {
        Gson gson = GsonUtils.createGsonBuilder(true);
        TrainingPartsList trainingParts = new TrainingPartsList();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                Class<?> partClass = Class.forName(item.get(KEY_CLASS).getAsString());
                trainingParts.add((TrainingPart) gson.fromJson(item.get(KEY_PART), partClass));
            }
        } catch (ClassNotFoundException | RuntimeException e) {
            LogUtils.LOGE(TAG, "Failed to parse stored training parts", e);
            return null;
        }
        return trainingParts;
    }
}
