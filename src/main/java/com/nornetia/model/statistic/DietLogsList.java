/*
 * Holds an id, a name and a list of diet log groups, and can pair up groups from two such lists by
 * name. The Parcel carries only id and name; items is not written or read there.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DietLogsList implements Parcelable {

    public static final String TYPE = "items";

    public String id;

    public String name;

    public ArrayList<DietLogs> items;


    public DietLogsList() {
    }

    public DietLogsList(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Returns a new list whose items stay null when logsList is null; otherwise, for each group
     * here, the first group in logsList with an equal name is found and both are appended, this
     * one first. Example: names [a, b] against [b, c] give [b from this, b from logsList]. Expects
     * this.items, logsList.items and each name in this list to be non-null.
     */
    public DietLogsList getCommonElements(DietLogsList logsList) {

        DietLogsList commons = new DietLogsList();

        if (logsList != null) {
            commons.items = new ArrayList<>();
            for (DietLogs capLog : this.items) {
                for (DietLogs capeLog : logsList.items) {
                    if (capLog.name.equals(capeLog.name)) {
                        commons.items.add(capLog);
                        commons.items.add(capeLog);
                        break;
                    }
                }
            }
        }

        return commons;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DietLogsList> CREATOR = new Parcelable.Creator<DietLogsList>() {
        @Override
        public DietLogsList createFromParcel(Parcel source) {
            return new DietLogsList(source);
        }

        @Override
        public DietLogsList[] newArray(int size) {
            return new DietLogsList[size];
        }
    };
}
