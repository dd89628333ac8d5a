/*
 * Holds a training part level with a name and a flag marking it as custom, copyable and passed
 * through a Parcel after the BaseModel fields.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class TrainingPartLevel extends BaseModel {
    public static final Parcelable.Creator<TrainingPartLevel> CREATOR = new Parcelable.Creator<TrainingPartLevel>() {
        @Override
        public TrainingPartLevel createFromParcel(Parcel source) {
            return new TrainingPartLevel(source);
        }

        @Override
        public TrainingPartLevel[] newArray(int size) {
            return new TrainingPartLevel[size];
        }
    };

    @SerializedName("is_custom")
    public boolean isCustom;

    @SerializedName("name")
    public String name;

    public TrainingPartLevel() {
    }

    public TrainingPartLevel(TrainingPartLevel t) {
        super(t);
        this.name = t.name;
        this.isCustom = t.isCustom;
    }

    public TrainingPartLevel(Parcel in) {
        super(in);
        this.name = in.readString();
        // The flag travels as a byte: 1 reads back as true, and any other byte reads back as
        // false.
        this.isCustom = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeByte((byte) (this.isCustom ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
