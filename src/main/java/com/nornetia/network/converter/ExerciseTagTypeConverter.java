/*
 * Maps a JSON string to an exercise TagType with TagType.fromString, using TagType.UNKNOWN
 * whenever that lookup returns null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.exercise.TagType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ExerciseTagTypeConverter extends EnumConverter<TagType> {

    public static final Type TYPE = new TypeToken<TagType>() {
    }.getType();

    @Override
    protected TagType deserialize(String value) {
        return TagType.fromString(value);
    }

    @Override
    protected TagType getUnknownValue() {
        return TagType.UNKNOWN;
    }
}
