/*
 * Builds an AuthorsList from the "items" array, sending each object to UserPreview or ClubPreview
 * by its "type" field, with the same case-insensitive matching as the single-author converter.
 * Entries with a missing, JSON null or unrecognized type are dropped rather than added as null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.Author;
import com.nornetia.model.AuthorsList;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.UserPreview;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AuthorsListConverter implements JsonDeserializer<AuthorsList> {

    public static final Type TYPE = new TypeToken<AuthorsList>() {
    }.getType();

    @Override
    public AuthorsList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AuthorsList authorsList = new AuthorsList();

        JsonObject root = json.getAsJsonObject();

        // A missing "items" key yields null here, which the null check below handles.
        JsonArray items = root.getAsJsonArray("items");

        // An absent or empty array leaves items unset, but the AuthorsList itself is still
        // returned, never null.
        if (items != null && items.size() > 0) {
            authorsList.items = new ArrayList<Author>();

            int size = items.size();

            for (int i = 0; i < size; i++) {
                JsonObject element = items.get(i).getAsJsonObject();

                if (element != null) {

                    JsonElement type = element.get("type");

                    // Unlike the AbstractList converter, a JSON null type is treated the same as a
                    // missing one here.
                    if (type != null && !type.isJsonNull()) {
                        String typeAsString = type.getAsString();

                        if (typeAsString.equalsIgnoreCase("user")) {
                            authorsList.items.add(context.<UserPreview> deserialize(element, UserPreview.class));
                        } else if (typeAsString.equalsIgnoreCase("club")) {
                            // Values other than user and club fall through with no branch, so that
                            // author is silently left out.
                            authorsList.items.add(context.<ClubPreview> deserialize(element, ClubPreview.class));
                        }
                    }

                }
            }

            // total counts only the kept authors: an array holding a user, a club and an unknown
            // type gives total 2.
            authorsList.total = authorsList.items.size();
        }

        return authorsList;
    }

}
