/*
 * Holds the "recents" and "others" activity-type lists from JSON and turns them into one titled
 * DataList of Parcelable rows through ItemActivityTypeAdapter.
 */
package com.nornetia.model.activity;

import android.os.Parcelable;

import com.nornetia.model.DataList;
import com.nornetia.ui.adapter.ItemActivityTypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActivityTypesRootList {

    @SerializedName("recents")
    public ActivityTypesList recents;
    @SerializedName("others")
    public ActivityTypesList others;


    // UTILS - DataList ///////////////////////////////////////////////////////

    public DataList<Parcelable> toDataList(String title) {
        DataList<Parcelable> dataList = new DataList<>();

        dataList.items = new ArrayList<>();
        // The builder receives the whole root object and the title, and decides the rows and their
        // order.
        dataList.items.addAll(ItemActivityTypeAdapter.builder(this, title));

        // The total is simply the number of rows built, so it includes whatever the builder added.
        dataList.total = dataList.items.size();

        return dataList;
    }
}
