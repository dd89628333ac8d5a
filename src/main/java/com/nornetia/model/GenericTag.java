/*
 * Adapts a plain string to the CustomTagGroup tag interface and stores it lower-cased. In a
 * Parcel, the BaseModel state comes first and the text follows it. Every custom color getter
 * returns Integer.MAX_VALUE, and the tag always reports unchecked because checked() ignores its
 * argument.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.ui.widget.CustomTagGroup;

public class GenericTag extends BaseModel implements CustomTagGroup.Tag {

    private final String text;

    public GenericTag(String text) {
        // Lower-cases with the default locale; a null text throws NullPointerException here.
        this.text = text.toLowerCase();
    }

    public GenericTag(GenericTag tag) {
        // Copies the BaseModel state, then reuses the already lower-cased text as is.
        super(tag);
        text = tag.text;
    }

    public GenericTag(Parcel parcel) {
        // Must read the BaseModel state before the text, matching writeToParcel, which writes the
        // superclass fields first.
        super(parcel);
        text = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getCustomTextColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomBackgroundColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomPressedTextColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomPressedBackgroundColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void checked(boolean isChecked) {}

    public static final Parcelable.Creator<GenericTag> CREATOR = new Parcelable.Creator<GenericTag>() {

        @Override
        public GenericTag createFromParcel(Parcel parcel) {return new GenericTag(parcel);}

        @Override
        public GenericTag[] newArray(int size) { return new GenericTag[size];}
    };
}
