/*
 * Holds a typed message attachment that Gson reads from JSON; it is parcelled as two strings.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemCodeAttachment implements Parcelable, Serializable, GenericItem {

    public static final String TYPE = "code_attachment";

    /**
     * The instance field type comes from JSON and is separate from the static TYPE constant that
     * names this kind of item.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("message")
    public String message;

    public ItemCodeAttachment() {
    }

    /**
     * Reads type and then message, the same order writeToParcel writes them.
     */
    public ItemCodeAttachment(Parcel in) {
        type = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(message);
    }

    public static final Creator<ItemCodeAttachment> CREATOR = new Creator<ItemCodeAttachment>() {
        @Override
        public ItemCodeAttachment createFromParcel(Parcel in) {
            return new ItemCodeAttachment(in);
        }

        @Override
        public ItemCodeAttachment[] newArray(int size) {
            return new ItemCodeAttachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
