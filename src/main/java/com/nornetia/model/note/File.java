/*
 * Models an attached file that Gson parses from JSON and that can be both parcelled and
 * Java-serialized. The copy constructor copies the four fields one by one, sharing the immutable
 * strings. The Parcel constructor reads id, name and url, then one byte for openDisabled, in the
 * order writeToParcel writes them.
 */
package com.nornetia.model.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file attached to a content (a note, a workout, a plan): its name and url. openDisabled marks
 * a file locked until the content is bought.
 */
public class File implements Parcelable, Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

    @SerializedName("open_disabled")
    public boolean openDisabled;

    public File() {
    }

    public File(File other) {
        id = other.id;
        name = other.name;
        url = other.url;
        openDisabled = other.openDisabled;
    }

    public File(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, so any other byte value
        // reads back as false.
        openDisabled = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeByte((byte) (openDisabled ? 1 : 0));
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
