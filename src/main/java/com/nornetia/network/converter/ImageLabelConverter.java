/*
 * Reads ImageLabel values through the EnumConverter base: ImageLabel.fromString parses the text,
 * and getUnknownValue offers the enum's own UNKNOWN constant to the base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.ImageLabel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ImageLabelConverter extends EnumConverter<ImageLabel> {
    public final static Type TYPE = new TypeToken<ImageLabel>() {
    }.getType();

    @Override
    protected ImageLabel deserialize(String value) {
        return ImageLabel.fromString(value);
    }

    @Override
    protected ImageLabel getUnknownValue() {
        return ImageLabel.UNKNOWN;
    }
}
