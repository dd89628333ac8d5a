package com.nornetia.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One filter group as received in JSON; items hold the selectable filters.
 */
public class FilterSection implements Parcelable, Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public FilterType type;

    @SerializedName("required")
    public boolean required;

    @SerializedName("items")
    public ArrayList<Filter> items;

    public FilterSection() {
    }

    /**
     * Compares only the items in order, using Filter.equals (id and isDefault), so sections
     * differing in id or name can be equal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FilterSection)) {
            return false;
        }
        FilterSection section = (FilterSection) object;
        if (section.items.size() != items.size()) {
            return false;
        }
        // Same size, check each individual item
        for (int i = 0, size = items.size(); i < size; i++) {
            if (!items.get(i).equals(section.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deep copy constructor: each filter of the section is copied as well.
     *
     * @param section
     */
    public FilterSection(FilterSection section) {
        if (section != null) {
            id = section.id;
            name = section.name;
            type = section.type;
            required = section.required;
            if (section.items != null) {
                items = new ArrayList<Filter>();
                for (Filter item : section.items) {
                    items.add(new Filter(item));
                }
            }
        }
    }

    public FilterSection(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = FilterType.fromInteger(in.readInt());
        // required is written with writeByte but read with readInt, so the read and write sides do
        // not use the same width.
        required = in.readInt() == 1;
        // Replaces items with a new list before filling it, so the list is never null after
        // unparceling.
        in.readList(items = new ArrayList(), Filter.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // A null type (an unknown JSON value) is written as -1, which fromInteger reads back as null.
        dest.writeInt(type != null ? type.getValue() : -1);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeList(items);
    }

    public static final Creator<FilterSection> CREATOR = new Creator<FilterSection>() {
        @Override
        public FilterSection createFromParcel(Parcel in) {
            return new FilterSection(in);
        }

        @Override
        public FilterSection[] newArray(int size) {
            return new FilterSection[size];
        }
    };
}
