/*
 * Groups diet log entries under an id and a name, filled from JSON and passed as a Parcelable.
 * Only id, name and items go through the Parcel; user is set by other code.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.DataLog;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DietLogs implements Parcelable {

    /**
     * Key names used by the SerializedName annotations below, public so other code can refer to
     * the same keys.
     */
    public static final String ID = "id";
    public static final String NAME = "name";

    @SerializedName(ID)
    public String id;

    @SerializedName(NAME)
    public String name;

    @SerializedName("items")
    public ArrayList<DataLog> items;

    /**
     * Left out of writeToParcel, so a copy rebuilt from a Parcel has a null user.
     */
    public UserPreview user;

    public DietLogs() {
    }

    /**
     * Reads id, name, then items in the order writeToParcel writes them; items starts as a fresh
     * list that readList fills using the DataLog class loader.
     */
    public DietLogs(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        in.readList(this.items = new ArrayList<>(), DataLog.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeList(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DietLogs> CREATOR = new Creator<DietLogs>() {
        @Override
        public DietLogs createFromParcel(Parcel source) {
            return new DietLogs(source);
        }

        @Override
        public DietLogs[] newArray(int size) {
            return new DietLogs[size];
        }
    };
}
