/*
 * Carries one log entry as three strings: a date, a value and extra info. Gson fills it from JSON,
 * or it is rebuilt from a Parcel. The JSON keys are public constants so other code can use the
 * same keys. The Parcel constructor reads the strings in the order writeToParcel() writes them.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DataLog implements Parcelable {

    public static final String DATE = "date";
    public static final String VALUE = "value";
    public static final String INFO = "info";

    @SerializedName(value = DATE) public String date;
    @SerializedName(value = VALUE) public String value;
    @SerializedName(value = INFO) public String info;

    public DataLog() {
    }

    public DataLog(String date, String value, String info) {
        this.date = date;
        this.value = value;
        this.info = info;
    }

    /**
     * Order must stay date, value, info to match writeToParcel().
     */
    public DataLog(Parcel in) {
        date = in.readString();
        value = in.readString();
        info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(value);
        dest.writeString(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single entries and arrays of them from a Parcel.
     */
    public static final Creator<DataLog> CREATOR = new Creator<DataLog>() {
        @Override
        public DataLog createFromParcel(Parcel in) {
            return new DataLog(in);
        }

        @Override
        public DataLog[] newArray(int size) {
            return new DataLog[size];
        }
    };
}
