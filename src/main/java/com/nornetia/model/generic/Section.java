/*
 * Models one titled section of a generic list, which Gson fills from JSON and which travels
 * between Android components as a Parcel. The Parcel constructor reads the fields in the order
 * writeToParcel writes them. That order is a presence byte with the type's ordinal, then name, url
 * and the item list, so a change to one side must be made on the other as well.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A titled group of generic items in a list; url is what its "see all" button opens.
 */
public class Section implements GenericItem {

    @SerializedName("type")
    public SectionType type;

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

    @SerializedName("items")
    public ArrayList<GenericItem> items;

    public Section() {
    }

    public Section(Parcel in) {
        if (in.readByte() == 1) {
            // Ordinals follow the declaration order in SectionType, so reordering or inserting
            // constants there changes which type a written ordinal decodes to.
            type = SectionType.values()[in.readInt()];
        }
        name = in.readString();
        url = in.readString();
        // The list is created before reading, so items is non-null once this constructor returns.
        items = new ArrayList<>();
        in.readList(items, GenericItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (type != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(type.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(name);
        dest.writeString(url);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
