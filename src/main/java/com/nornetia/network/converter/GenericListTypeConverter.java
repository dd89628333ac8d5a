/*
 * Reads DataList.ListType values through the EnumConverter base: ListType.fromString parses the
 * text, and getUnknownValue offers SECTION, the same value GenericItemsListConverter tests to pick
 * a sectioned list.
 */
package com.nornetia.network.converter;

import com.nornetia.model.DataList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GenericListTypeConverter extends EnumConverter<DataList.ListType> {
    public final static Type TYPE = new TypeToken<DataList.ListType>() {
    }.getType();

    @Override
    protected DataList.ListType deserialize(String value) {
        return DataList.ListType.fromString(value);
    }

    @Override
    protected DataList.ListType getUnknownValue() {
        return DataList.ListType.SECTION;
    }
}
