/*
 * Holds a shopping-list header for the diary: a title, a subtitle and a planning flag. Gson fills
 * it from JSON keys, and it moves between Android components as a Parcel or through Java
 * serialization; the copy constructor duplicates all three fields.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiaryShoppingList implements Parcelable, Serializable {

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "subtitle")
    public String subtitle;

    @SerializedName(value = "can_plan")
    public boolean canPlan;

    public DiaryShoppingList() {
        super();
    }

    public DiaryShoppingList(DiaryShoppingList another) {
        title = another.title;
        subtitle = another.subtitle;
        canPlan = another.canPlan;
    }

    public DiaryShoppingList(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        // The flag travels as one byte, and only 1 reads back as true, so any other byte gives
        // false.
        this.canPlan = (in.readByte() == 1);
    }

    public static final Parcelable.Creator<DiaryShoppingList> CREATOR = new Parcelable.Creator<DiaryShoppingList>() {
        @Override
        public DiaryShoppingList createFromParcel(Parcel source) {
            return new DiaryShoppingList(source);
        }

        @Override
        public DiaryShoppingList[] newArray(int size) {
            return new DiaryShoppingList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them: title, subtitle, then
        // flag. Changing one side alone shifts every later field.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeByte((byte) (canPlan ? 1 : 0));
    }
}
