/*
 * Maps a JSON string to a ClubAccountType through ClubAccountType.fromString, substituting
 * ClubAccountType.UNKNOWN whenever that lookup finds no constant and returns null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.club.ClubAccountType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ClubAccountTypeConverter extends EnumConverter<ClubAccountType> {

    public static final Type TYPE = new TypeToken<ClubAccountType>() {
    }.getType();

    @Override
    protected ClubAccountType deserialize(String value) {
        return ClubAccountType.fromString(value);
    }

    @Override
    protected ClubAccountType getUnknownValue() {
        return ClubAccountType.UNKNOWN;
    }
}
