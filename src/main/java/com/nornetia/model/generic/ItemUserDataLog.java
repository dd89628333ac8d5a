/*
 * Holds one logged user-data entry as five strings (date, value, caption, versus and goal), mapped
 * from JSON by Gson and copied through a Parcel. ItemUserData carries one of these in its data
 * field.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemUserDataLog implements Parcelable {


    @SerializedName("date")
    public String date;

    @SerializedName("value")
    public String value;

    @SerializedName("caption")
    public String caption;

    @SerializedName("versus")
    public String versus;

    @SerializedName("goal")
    public String goal;

    public ItemUserDataLog() {}

    /**
     * Reads the five strings in the exact order that writeToParcel writes them: date, value,
     * caption, versus, goal. Because every field is a string, a mismatched order would swap values
     * without any error.
     */
    public ItemUserDataLog(Parcel in) {
        this.date = in.readString();
        this.value = in.readString();
        this.caption = in.readString();
        this.versus = in.readString();
        this.goal = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.value);
        dest.writeString(this.caption);
        dest.writeString(this.versus);
        dest.writeString(this.goal);
    }

    public static final Creator<ItemUserDataLog> CREATOR = new Creator<ItemUserDataLog>() {
        @Override
        public ItemUserDataLog createFromParcel(Parcel source) {
            return new ItemUserDataLog(source);
        }

        @Override
        public ItemUserDataLog[] newArray(int size) {
            return new ItemUserDataLog[size];
        }
    };
}
