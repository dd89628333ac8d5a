/*
 * Picks the TrainingPart subclass from the JSON "type" field, then lets Gson's context fill that
 * class. A missing or JSON-null type defaults to TrainingPartBodybuilding. The four known names
 * are matched without regard to case, and any other string gives null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartBodybuilding;
import com.nornetia.model.training.TrainingPartCoolDown;
import com.nornetia.model.training.TrainingPartStrength;
import com.nornetia.model.training.TrainingPartWarmup;
import com.nornetia.model.training.TrainingPartWod;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TrainingPartTypeConverter implements JsonDeserializer<TrainingPart> {

	public static final Type TYPE = new TypeToken<TrainingPart>() {}.getType();

	@Override
	public TrainingPart deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		final JsonObject node = json.getAsJsonObject();
		final JsonElement element = node.get("type");
		// node.get returns null for an absent key and JsonNull for an explicit null, and
		// getAsString would throw on JsonNull, so both checks come before reading the string.
		if (element == null || element.isJsonNull()) {
			// no type - treat as bodybuilding
			return context.deserialize(json, TrainingPartBodybuilding.class);
		}
		final String s = element.getAsString();
		// Bodybuilding is reached only through the missing-type path above; a literal
		// "bodybuilding" string matches none of these names and returns null.
		if (s.equalsIgnoreCase("warmup")) {
			return context.deserialize(json, TrainingPartWarmup.class);
		} else if (s.equalsIgnoreCase("cooldown")) {
			return context.deserialize(json, TrainingPartCoolDown.class);
		} else if (s.equalsIgnoreCase("strength")) {
			return context.deserialize(json, TrainingPartStrength.class);
		} else if (s.equalsIgnoreCase("wod")) {
			return context.deserialize(json, TrainingPartWod.class);
		} else {
			//unknown
			return null;
		}
	}
}
