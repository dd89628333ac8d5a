/*
 * Holds an id and caption pair read from JSON by Gson, and moves it between Android components
 * through a Parcel in a fixed order. Two instances are equal when both strings match, and the hash
 * is built from the same two fields.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents a generic remote setup key - value
 */
public class Text implements Parcelable, Serializable {

    @SerializedName("id") public String id;
    @SerializedName("caption") public String caption;

    public Text() {
    }

    /**
     * Reads id and then caption, the same order writeToParcel writes them; swapping either side
     * would swap the two values.
     */
    public Text(Parcel in) {
        id = in.readString();
        caption = in.readString();
    }

    public static final Creator<Text> CREATOR = new Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel in) {
            return new Text(in);
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(caption);
    }

    @Override
    public String toString() {
        // Returns only the id, so the caption never shows when an instance is printed or placed in
        // a string.
        return id;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == null) {
            return false;
        }
        // The argument is cast to Text before any type check, so callers should pass only Text
        // instances.
        if (!StringUtils.equals(caption, ((Text) object).caption)) {
            return false;
        }
        if (!StringUtils.equals(id, ((Text) object).id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0; for example, id null and caption "a" give 31 * 0 + 97 = 97.
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + (caption == null ? 0 : caption.hashCode());
        return result;
    }
}
