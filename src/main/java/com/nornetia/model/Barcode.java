/*
 * Models a barcode: its content text plus a numeric format id and a format name. Gson fills them
 * from content, format_id and format_name, and the object travels between Android components as a
 * Parcel.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Barcode extends BaseModel {

    @SerializedName("content")
    public String content;

    @SerializedName("format_id")
    public int formatId;

    @SerializedName("format_name")
    public String formatName;

    public Barcode() {
        super();
    }

    /**
     * Reads the id through BaseModel, then content, formatId and formatName, in the same order
     * writeToParcel writes them.
     */
    public Barcode(final Parcel source) {
        super(source);
        this.content = source.readString();
        this.formatId = source.readInt();
        this.formatName = source.readString();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.content);
        parcel.writeInt(this.formatId);
        parcel.writeString(this.formatName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Barcode from a Parcel for Android.
     */
    public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(final Parcel source) {
            return new Barcode(source);
        }

        @Override
        public Barcode[] newArray(final int size) {
            return new Barcode[size];
        }
    };
}
