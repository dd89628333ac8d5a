/*
 * Holds one body-metric entry: the value and time data come from TimeTagData<String>, and this
 * class adds the metric id, its name, description, min and max bounds, and whether it may be
 * written. Both the copy constructor and the Parcel constructor fill the superclass first, and
 * writeToParcel writes the superclass first, so the parcel layout is superclass fields followed by
 * these.
 */
package com.nornetia.model.body;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.TimeTagData;
import com.google.gson.annotations.SerializedName;

public class BodyDataElement extends TimeTagData<String> {

    @SerializedName("id")
    public BodyData id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    private String description;
    /**
     * Bounds are kept as strings, like the data value itself.
     */
    @SerializedName("min")
    public String min;
    @SerializedName("max")
    public String max;
    @SerializedName("write_enabled")
    public boolean writeEnabled;


    // CONSTRUCTORS ///////////////////////////////////////////////////////////

    public BodyDataElement() {
    }

    public BodyDataElement(BodyDataElement another) {
        // Copies the inherited data first, then this class's own fields.
        super(another);

        id = another.id;
        name = another.name;
        description = another.description;
        min = another.min;
        max = another.max;
        writeEnabled = another.writeEnabled;
    }

    /**
     * Returns true when the other object is a BodyDataElement holding the same data value.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BodyDataElement))
            return false;
        BodyDataElement other = (BodyDataElement) o;

        // Only the data string is compared, so two entries for different metrics with the same
        // value are equal, and two entries with null data are equal.
        return TextUtils.equals(data, other.data);
    }


    // PARCELABLE /////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<BodyDataElement> CREATOR = new Parcelable.Creator<BodyDataElement>() {

        @Override
        public BodyDataElement createFromParcel(Parcel source) {
            return new BodyDataElement(source);
        }

        @Override
        public BodyDataElement[] newArray(int size) {
            return new BodyDataElement[size];
        }
    };

    public BodyDataElement(Parcel parcel) {
        // Reads the inherited fields first, in the same order that writeToParcel writes them.
        super(parcel);

        // The metric is stored as its enum ordinal; an ordinal with no matching constant gives a
        // null id.
        id = BodyData.fromInteger(parcel.readInt());
        name = parcel.readString();
        description = parcel.readString();
        min = parcel.readString();
        max = parcel.readString();
        writeEnabled = parcel.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // id must not be null here, because ordinal() is called on it.
        dest.writeInt(id.ordinal());
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(min);
        dest.writeString(max);
        dest.writeByte((byte) (writeEnabled ? 1 : 0));
    }
}
