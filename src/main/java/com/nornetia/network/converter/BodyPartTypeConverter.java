/*
 * Maps a JSON string to a BodyData value through BodyData.fromString, falling back to
 * BodyData.UNKNOWN whenever that lookup returns null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.body.BodyData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BodyPartTypeConverter extends EnumConverter<BodyData> {

    public static final Type TYPE = new TypeToken<BodyData>() {
    }.getType();

    @Override
    protected BodyData deserialize(String value) {
        return BodyData.fromString(value);
    }

    @Override
    protected BodyData getUnknownValue() {
        return BodyData.UNKNOWN;
    }
}
