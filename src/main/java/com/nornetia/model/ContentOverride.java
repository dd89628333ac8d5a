/*
 * Pairs a string id with an Author, so both can travel in a Parcel or be read by Gson.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentOverride implements Parcelable, Serializable {

    public ContentOverride() {
        super();
    }

    @SerializedName("id")
    public String id;

    @SerializedName("author")
    public Author author;

    /**
     * readParcelable restores the concrete Author subclass whose class name writeParcelable
     * stored, using that subclass's CREATOR. A null author round-trips as null.
     */
    public ContentOverride(Parcel parcel) {
        id = parcel.readString();
        author = parcel.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id first, then the author with the same flags, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeParcelable(this.author, i);
    }

    public static final Parcelable.Creator<ContentOverride> CREATOR = new Parcelable.Creator<ContentOverride>() {
        @Override
        public ContentOverride createFromParcel(final Parcel parcel) {
            return new ContentOverride(parcel);
        }

        @Override
        public ContentOverride[] newArray(final int size) {
            return new ContentOverride[size];
        }
    };
}
