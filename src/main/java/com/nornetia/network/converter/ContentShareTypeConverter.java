/*
 * Maps a JSON string to a ContentShareType via ContentShareType.fromString, so any value the
 * lookup cannot match and returns null for is read as ALL.
 */
package com.nornetia.network.converter;

import com.nornetia.model.ContentShareType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ContentShareTypeConverter extends EnumConverter<ContentShareType> {

    public static final Type TYPE = new TypeToken<ContentShareType>() {
    }.getType();

    @Override
    protected ContentShareType deserialize(String value) {
        return ContentShareType.fromString(value);
    }

    @Override
    protected ContentShareType getUnknownValue() {
        return ContentShareType.ALL;
    }

}
