/*
 * Picks the concrete Author subtype from the object's "type" field, compared case-insensitively.
 * The same JSON goes back to Gson's context as a UserPreview for "user" or as a ClubPreview for
 * "club".
 */
package com.nornetia.network.converter;

import com.nornetia.model.Author;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.UserPreview;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AuthorConverter implements JsonDeserializer<Author> {

    public static final Type TYPE = new TypeToken<Author>() {
    }.getType();


    @Override
    public Author deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject root = json.getAsJsonObject();

        JsonElement element = root.get("type");
        // A missing or JSON null type goes straight to the null result without attempting any
        // subtype.
        if (element != null && !element.isJsonNull()) {
            String elementAsString = element.getAsString();

            if (elementAsString.equalsIgnoreCase("user")) {
                return context.<UserPreview> deserialize(json, UserPreview.class);
            } else if (elementAsString.equalsIgnoreCase("club")) {
                return context.<ClubPreview> deserialize(json, ClubPreview.class);
            }
        }

        // Any other type value, such as "group", also yields null, so callers must expect a null
        // Author.
        return null;
    }

}
