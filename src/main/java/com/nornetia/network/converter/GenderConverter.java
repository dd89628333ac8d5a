/*
 * Maps a JSON string to a Gender via Gender.fromString, reading any value the lookup returns null
 * for as UNSPECIFIED.
 */
package com.nornetia.network.converter;

import com.nornetia.model.user.Gender;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GenderConverter extends EnumConverter<Gender> {

    public static final Type TYPE = new TypeToken<Gender>() {
    }.getType();

    @Override
    protected Gender deserialize(String value) {
        return Gender.fromString(value);
    }

    @Override
    protected Gender getUnknownValue() {
        return Gender.UNSPECIFIED;
    }
}
