/*
 * Reads GraphType values through the EnumConverter base: GraphType.fromString parses the text, and
 * getUnknownValue offers LINE as the value handed back to the base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.GraphType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GraphTypeConverter extends EnumConverter<GraphType> {
    public final static Type TYPE = new TypeToken<GraphType>() {
    }.getType();

    @Override
    protected GraphType deserialize(String value) {
        return GraphType.fromString(value);
    }

    @Override
    protected GraphType getUnknownValue() {
        return GraphType.LINE;
    }
}
