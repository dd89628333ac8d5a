/*
 * Holds one selectable option of a form step, with its label and whether it is selected. Gson
 * reads it from JSON, and it is passed between components as a Parcelable that adds its two fields
 * after the BaseModel part.
 */
package com.nornetia.model.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class Choice extends BaseModel {

    @SerializedName("name")
    public String name;

    @SerializedName("selected")
    public boolean selected;



    public Choice() {
    }

    public Choice(Parcel in) {
        super(in);
        // Fields are read in the order writeToParcel writes them, selected before name, after the
        // BaseModel part; changing one side without the other shifts every later value.
        this.selected = in.readByte() == 1;
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }
}
