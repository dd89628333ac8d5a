/*
 * Chooses the concrete DiaryDayContent subclass for a diary entry from its "object" field, then
 * lets Gson's context map the fields into that class. Six values are recognized, compared
 * case-insensitively: blog, measurements, before_after_body, training_simplified, form_simplified
 * and booking. Each value selects exactly one subclass.
 */
package com.nornetia.network.converter;

import com.nornetia.model.diary.DiaryDayContent;
import com.nornetia.model.diary.DiaryTrainingContentBeforeAfterBody;
import com.nornetia.model.diary.DiaryTrainingContentBlog;
import com.nornetia.model.diary.DiaryTrainingContentBooking;
import com.nornetia.model.diary.DiaryTrainingContentForm;
import com.nornetia.model.diary.DiaryTrainingContentMeasurements;
import com.nornetia.model.diary.DiaryTrainingContentWorkout;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DiaryTrainingContentConverter implements JsonDeserializer<DiaryDayContent> {

    public final static Type TYPE = new TypeToken<DiaryDayContent>() {
    }.getType();

    @Override
    public DiaryDayContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject root = json.getAsJsonObject();

        // Every entry must carry an "object" string, because there is no presence check: a missing
        // key fails with a NullPointerException, and a JSON null value throws from getAsString.
        String string = root.get("object").getAsString();

        // Matching ignores case, so "BLOG" and "Blog" both select DiaryTrainingContentBlog.
        if (string.equalsIgnoreCase("blog")) {
            return context.<DiaryTrainingContentBlog> deserialize(json, DiaryTrainingContentBlog.class);
        } else if (string.equalsIgnoreCase("measurements")) {
            return context.<DiaryTrainingContentMeasurements> deserialize(json, DiaryTrainingContentMeasurements.class);
        } else if (string.equalsIgnoreCase("before_after_body")) {
            return context.<DiaryTrainingContentBeforeAfterBody> deserialize(json, DiaryTrainingContentBeforeAfterBody.class);
        } else if (string.equalsIgnoreCase("training_simplified")) {
            // The training_simplified value is the one that selects the workout class, and
            // form_simplified below selects the form class.
            return context.<DiaryTrainingContentWorkout> deserialize(json, DiaryTrainingContentWorkout.class);
        } else if (string.equalsIgnoreCase("form_simplified")) {
            return context.<DiaryTrainingContentForm> deserialize(json, DiaryTrainingContentForm.class);
        } else if (string.equalsIgnoreCase("booking")) {
            return context.<DiaryTrainingContentBooking> deserialize(json, DiaryTrainingContentBooking.class);
        }
        // Any unlisted object value returns null rather than throwing, so callers must handle a
        // null content.
        return null;
    }
}
