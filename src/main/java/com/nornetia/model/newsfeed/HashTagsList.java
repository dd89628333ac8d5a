/*
 * A hashtag list that can wrap itself in a DataList.
 */
package com.nornetia.model.newsfeed;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class HashTagsList extends ArrayList<HashTag> {

    public DataList<HashTag> toDataList() {
        DataList<HashTag> result = new DataList<>();
        // Shares this list rather than copying it. total is fixed at the current size, so later
        // additions change items but not total.
        result.items = this;
        result.total = size();
        return result;
    }


}
