/*
 * Builds a ProgramCalendarsList from JSON that is either an array of calendar objects or a single
 * calendar object. Each element is deserialized as ProgramCalendar through Gson's context by
 * addItem. The list object is created in every case.
 */
package com.nornetia.network.converter;

import com.nornetia.model.program.ProgramCalendar;
import com.nornetia.model.program.ProgramCalendarsList;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProgramCalendarsListConverter implements JsonDeserializer<ProgramCalendarsList> {

	public static final Type TYPE = new TypeToken<ProgramCalendarsList>() {}.getType();

	@Override
	public ProgramCalendarsList deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
		final ProgramCalendarsList calendarsList = new ProgramCalendarsList();
		// For null input the new list object is returned without its calendars field being
		// assigned here.
		if (json != null) {
			calendarsList.calendars = new ArrayList<>();

			// A single object becomes a one-element list, so [{…},{…}] gives two calendars, {…}
			// gives one and [] leaves the list empty; an element that is not an object makes
			// getAsJsonObject throw.
			if (json.isJsonArray()) {
				final JsonArray jsonArray = json.getAsJsonArray();

				if (jsonArray != null && jsonArray.size() > 0) {
					final int numElements = jsonArray.size();
					for (int i = 0; i < numElements; i++) {
						addItem(jsonArray.get(i).getAsJsonObject(), calendarsList, context);
					}
				}
			} else {
				addItem(json.getAsJsonObject(), calendarsList, context);
			}

		}
		return calendarsList;
	}

	/**
	 * Appends in array order and depends on deserialize having created calendars before the first
	 * call.
	 */
	private void addItem(final JsonObject json, final ProgramCalendarsList calendarsList, final JsonDeserializationContext context) {
		calendarsList.calendars.add((ProgramCalendar)context.deserialize(json, ProgramCalendar.class));
	}

}
