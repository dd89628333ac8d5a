/*
 * Marks a position in a ranking list that carries no data. getData returns null, and parceling
 * writes nothing and reads nothing.
 */
package com.nornetia.model;

import android.os.Parcel;

public class RankingSeparator implements DataRanking {

    @Override
    public DataRanking getData() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no bytes, which matches the Parcel constructor below that reads none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public RankingSeparator() {
    }

    public RankingSeparator(Parcel in) {
    }

    public static final Creator<RankingSeparator> CREATOR = new Creator<RankingSeparator>() {
        @Override
        public RankingSeparator createFromParcel(Parcel in) {
            return new RankingSeparator(in);
        }

        @Override
        public RankingSeparator[] newArray(int size) {
            return new RankingSeparator[size];
        }
    };
}
