/*
 * Models a food serving that Gson fills from the JSON keys on each field and that can be parceled
 * between Android components or Java-serialized. The copy constructor duplicates all eight fields.
 * The Parcel constructor and writeToParcel move the fields in one fixed order, with a presence
 * byte ahead of the optional format type.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A serving of a food: its name, the server ids of the serving and of its type, the number of
 * servings, and how many grams (or ml) per 100 one serving weighs (conversionFactor).
 */
public class Serving implements Parcelable, Serializable {

    @SerializedName("food_serving_id")
    public String foodServerId;

    @SerializedName("food_type_serving_id")
    public String foodTypeServerId;

    @SerializedName("name")
    public String name;

    @SerializedName("number_of_servings")
    public String nbOfServings;

    @SerializedName("conversion_factor")
    public float conversionFactor;

    @SerializedName("unit")
    public String unit;

    @SerializedName("format_type")
    public FormatType formatType;

    @SerializedName("is_mine")
    public boolean isMine;

    public Serving() {
    }

    /**
     * Every field is a primitive, a String or an enum constant, so the copy shares no mutable
     * state with other.
     */
    public Serving(Serving other) {
        foodServerId = other.foodServerId;
        foodTypeServerId = other.foodTypeServerId;
        name = other.name;
        nbOfServings = other.nbOfServings;
        conversionFactor = other.conversionFactor;
        unit = other.unit;
        formatType = other.formatType;
        isMine = other.isMine;
    }

    public Serving(Parcel in) {
        foodServerId = in.readString();
        foodTypeServerId = in.readString();
        name = in.readString();
        nbOfServings = in.readString();
        conversionFactor = in.readFloat();
        unit = in.readString();
        // Byte 1 means an ordinal follows; byte 0 leaves formatType null. A written ordinal of 2,
        // for example, maps back to FormatType.values()[2].
        if (in.readByte() == 1) {
            formatType = FormatType.values()[in.readInt()];
        }
        // isMine travels as one byte: true is written as 1 and read back as true, false as 0.
        isMine = in.readByte() == 1;
    }

    /**
     * The serving's id: the serving type id, which tells two servings of one food apart.
     */
    public long getId() {
        // Derived from foodTypeServerId, not foodServerId, through HelpUtils.toLong.
        return HelpUtils.toLong(foodTypeServerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(foodServerId);
        dest.writeString(foodTypeServerId);
        dest.writeString(name);
        dest.writeString(nbOfServings);
        dest.writeFloat(conversionFactor);
        dest.writeString(unit);
        // The flag byte lets a null formatType round-trip; calling ordinal() on null would throw.
        if (formatType != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(formatType.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeByte((byte) (isMine ? 1 : 0));
    }

    public static final Parcelable.Creator<Serving> CREATOR = new Parcelable.Creator<Serving>() {
        public Serving createFromParcel(Parcel in) {
            return new Serving(in);
        }

        public Serving[] newArray(int size) {
            return new Serving[size];
        }
    };
}
