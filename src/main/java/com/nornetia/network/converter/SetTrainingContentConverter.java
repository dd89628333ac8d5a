/*
 * Chooses the TrainingSetContent subclass from the JSON "type" string: "exercise" and "rest" map
 * to their classes, which Gson's context then fills. Any other value, or no type at all, gives
 * null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.training.TrainingSetContent;
import com.nornetia.model.training.TrainingSetContentExercise;
import com.nornetia.model.training.TrainingSetContentRest;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SetTrainingContentConverter implements JsonDeserializer<TrainingSetContent> {

	public static final Type TYPE = new TypeToken<TrainingSetContent>() {}.getType();

	@Override
	public TrainingSetContent deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		// Input that is not a JSON object makes getAsJsonObject throw IllegalStateException before
		// the type is read.
		final JsonObject node = json.getAsJsonObject();
		final JsonElement element = node.get("type");
		if (element != null && !element.isJsonNull()) {
			// A JSON null "type" is treated like a missing one.
			final String s = element.getAsString();
			// Matching ignores case, so "Exercise" and "EXERCISE" both select
			// TrainingSetContentExercise, while "pause" ends in the null branch.
			if (s.equalsIgnoreCase("exercise")) {
				return context.deserialize(json, TrainingSetContentExercise.class);
			} else if (s.equalsIgnoreCase("rest")) {
				return context.deserialize(json, TrainingSetContentRest.class);
			} else {
				//unknown
				return null;
			}
		} else {
			// no type
			return null;
		}

	}
}
