/*
 * Models one planned workout or training and parcels it as id, name and then an optional state.
 * Because state may be null, writeToParcel puts a marker byte before it, and the Parcel
 * constructor reads the int only when that byte is 1. Both sides must keep the marker in step.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.ContentState;
import com.google.gson.annotations.SerializedName;

/**
 * A workout or training planned on a day of a program: its id, name and, for a planned program,
 * its state.
 */
public class ProgramDayContent implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("state")
    public ContentState state;

    public ProgramDayContent() {
    }

    public ProgramDayContent(Parcel in) {
        id = in.readString();
        name = in.readString();
        if (in.readByte() == 1) {
            state = ContentState.fromInteger(in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // The state travels as its integer value and is turned back with ContentState.fromInteger.
        // A lone 0 byte marks a missing state, which stays null on reading.
        if (state != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(state.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<ProgramDayContent> CREATOR = new Parcelable.Creator<ProgramDayContent>() {
        @Override
        public ProgramDayContent createFromParcel(Parcel in) {
            return new ProgramDayContent(in);
        }

        @Override
        public ProgramDayContent[] newArray(int size) {
            return new ProgramDayContent[size];
        }
    };
}
