/*
 * Pairs a SetType with its name and description and carries them through Parcels with a presence
 * byte for the id. selected is not part of the JSON mapping or the Parcel.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetTypeDef implements Parcelable, Serializable {

    @SerializedName("id")
    public SetType id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    public boolean selected;

    public SetTypeDef() {

    }

    public SetTypeDef(SetTypeDef other) {
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
    }

    public SetTypeDef(Parcel parcel) {
        // A leading byte marks whether id was present; the id travels as its integer value, and a
        // value fromInteger does not know reads back as null.
        if (parcel.readByte() == 1) {
            this.id = SetType.fromInteger(parcel.readInt());
        }
        this.name = parcel.readString();
        this.description = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the presence byte so a null id survives the round trip as null.
        if (id != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(id.getValue());
        } else {
            dest.writeByte((byte) 0);
        }

        dest.writeString(name);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<SetTypeDef> CREATOR = new Parcelable.Creator<SetTypeDef>() {
        public SetTypeDef createFromParcel(Parcel source) {
            return new SetTypeDef(source);
        }

        public SetTypeDef[] newArray(int size) {
            return new SetTypeDef[size];
        }
    };
}
