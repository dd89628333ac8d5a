/*
 * Chooses between SectionsList and SimpleItemsList for a GenericItemsList payload by checking its
 * "object" string, then hands the field mapping back to the Gson context.
 */
package com.nornetia.network.converter;

import com.nornetia.model.DataList;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.generic.SectionsList;
import com.nornetia.model.generic.SimpleItemsList;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GenericItemsListConverter implements JsonDeserializer<GenericItemsList> {
    public final static Type TYPE = new TypeToken<GenericItemsList>() {
    }.getType();

    @Override
    public GenericItemsList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonElement = json.getAsJsonObject();

        final JsonElement type = jsonElement.get("object");
        // Only "object" is read, with no "type" fallback. A case-insensitive match on SECTION's
        // default string gives a SectionsList, while a missing, null or different value gives a
        // SimpleItemsList.
        if (type != null && !type.isJsonNull() && type.getAsString().equalsIgnoreCase(DataList.ListType.SECTION.getDefaultStringValue())) {
            return context.deserialize(json, SectionsList.class);
        } else {
            return context.deserialize(json, SimpleItemsList.class);
        }
    }
}
