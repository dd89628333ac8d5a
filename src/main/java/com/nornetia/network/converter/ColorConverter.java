/*
 * Maps a JSON string to a Color via Color.fromString; any value for which the lookup returns null
 * becomes GREEN rather than an unknown marker.
 */
package com.nornetia.network.converter;

import com.nornetia.model.Color;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ColorConverter extends EnumConverter<Color> {

    public static final Type TYPE = new TypeToken<Color>() {
    }.getType();

    @Override
    protected Color deserialize(String value) {
        return Color.fromString(value);
    }

    @Override
    protected Color getUnknownValue() {
        return Color.GREEN;
    }
}
