/*
 * Describes a reward with a title, a description and a RewardType. It is read from JSON keys or
 * built from strings, and parcelled after the BaseModel fields. In a Parcel the type travels as
 * its integer code and is resolved back with RewardType.fromInteger.
 */
package com.nornetia.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class Reward extends BaseModel {

    @SerializedName(value = "title") public String title;
    @SerializedName(value = "description") public String description;
    @SerializedName(value = "type") public RewardType type;

    public Reward() {
    }

    /**
     * Converts the type name through RewardType.fromString, so an unknown name leaves type null.
     */
    public Reward(String pTitle, String pDescription, String pType) {
        this(pTitle, pDescription, RewardType.fromString(pType));
    }

    private Reward(String pTitle, String pDescription, RewardType pType) {
        title = pTitle;
        description = pDescription;
        type = pType;
    }

    public Reward(Parcel parcel) {
        super(parcel);
        title = parcel.readString();
        description = parcel.readString();
        type = RewardType.fromInteger(parcel.readInt());
    }

    /**
     * Field order here must match the Parcel constructor, after the base class data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(type.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

}
