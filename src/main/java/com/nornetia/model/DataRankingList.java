/*
 * Extends the paged list with the user's own ranking rows, which merge() moves to the top of items
 * ahead of a separator row.
 */
package com.nornetia.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataRankingList<T extends DataRanking> extends DataList<T> {
    @SerializedName(value = "my_ranking") public ArrayList<T> myRanking;

    /**
     * Puts the user's own ranking at the top of the items, followed by a separator
     */
    public void merge() {
        // Nothing happens when there are no own rows; a null items list is created first so the
        // inserts have a target.
        if (myRanking != null && myRanking.size() > 0) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(0, myRanking);
            // After the insert at 0, the own rows fill indices 0 to size-1, so with two own rows
            // the separator lands at index 2; each further call inserts them again.
            items.add(myRanking.size(), (T) new RankingSeparator());
        }
    }

    public DataRankingList() {
    }

    public DataRankingList(Parcel in) {
        // Only DataList fields are read here; myRanking does not pass through the Parcel.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
