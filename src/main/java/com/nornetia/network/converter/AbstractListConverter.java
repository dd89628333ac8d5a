/*
 * Turns a JSON object whose "items" array mixes sections and plain entries into an AbstractList.
 * Each entry is handed back to Gson's context to build either a Section or a GenericItem. An entry
 * counts as a section whenever it carries a "type" key, whatever that key's value is.
 */
package com.nornetia.network.converter;

import android.os.Parcelable;

import com.nornetia.model.generic.AbstractList;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.Section;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AbstractListConverter implements JsonDeserializer<AbstractList> {

    public static final Type TYPE = new TypeToken<AbstractList>() {
    }.getType();

    @Override
    public AbstractList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AbstractList abstractList = new AbstractList();

        JsonObject root = json.getAsJsonObject();

        // A missing "items" key yields null here, which the null check below handles.
        JsonArray items = root.getAsJsonArray("items");

        // With a missing or empty items array, items stays unset and total keeps its default, so
        // the caller still gets an empty AbstractList rather than null.
        if (items != null && items.size() > 0) {
            abstractList.items = new ArrayList<Parcelable>();

            int size = items.size();

            for (int i = 0; i < size; i++) {
                JsonObject element = items.get(i).getAsJsonObject();

                if (element != null) {
                    // A "type" key holding a JSON null is still present here, so the entry goes to
                    // Section; only a truly absent key selects GenericItem.
                    if (element.get("type") != null) {
                        abstractList.items.add(context.<Section> deserialize(element, Section.class));
                    } else {
                        abstractList.items.add(context.<GenericItem> deserialize(element, GenericItem.class));
                    }
                }

            }

            // total is simply the list size, so a three-element array gives total 3.
            abstractList.total = abstractList.items.size();
        }

        return abstractList;
    }

}
