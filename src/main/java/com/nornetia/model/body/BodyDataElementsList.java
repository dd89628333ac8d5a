/*
 * A Parcelable list of body-metric entries that can look up an entry by metric and turn itself
 * into display rows. toDataList puts each entry in its own sub-list, except that a right/left
 * measurement is paired with the entry that follows it in one row. When empty data is hidden, the
 * whole result is emptied if no entry has a value.
 */
package com.nornetia.model.body;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.DataList;

import java.util.ArrayList;
import java.util.Collections;

import static com.nornetia.model.body.BodyData.ARM_LEFT;
import static com.nornetia.model.body.BodyData.ARM_RIGHT;
import static com.nornetia.model.body.BodyData.CALF_LEFT;
import static com.nornetia.model.body.BodyData.CALF_RIGHT;
import static com.nornetia.model.body.BodyData.FOREARM_LEFT;
import static com.nornetia.model.body.BodyData.FOREARM_RIGHT;
import static com.nornetia.model.body.BodyData.THIGH_LEFT;
import static com.nornetia.model.body.BodyData.THIGH_RIGHT;

public class BodyDataElementsList extends ArrayList<BodyDataElement> implements Parcelable {

    public BodyDataElementsList() {
    }

    /**
     * Linear scan that returns the first entry whose id is the same constant, or null if there is
     * none.
     */
    public BodyDataElement getBodyElement(BodyData id) {
        for (BodyDataElement e : this) {
            if (e.id == id)
                return e;
        }

        return null;
    }

    // UTILS - DataList ///////////////////////////////////////////////////////

    public DataList<BodyDataElementsList> toDataList(boolean showEmptyData) {
        // Each row is a BodyDataElementsList of one entry, or of two for a right/left pair.
        DataList<BodyDataElementsList> dataList = new DataList<>();

        dataList.items = new UserBodyRootElementsList();

        boolean isEmpty = true;

        for (int i = 0; i < size(); i++) {
            BodyDataElement e = get(i);
            // isEmpty only changes when showEmptyData is false, because the final clear is only
            // applied in that case.
            if (!showEmptyData && !TextUtils.isEmpty(e.data))
                isEmpty = false;

            BodyDataElementsList l = new BodyDataElementsList();
            l.add(e);

            // Right/left measurements are grouped in pairs, right side first
            if (e.id == FOREARM_RIGHT || e.id == FOREARM_LEFT ||
                    e.id == ARM_RIGHT || e.id == ARM_LEFT ||
                    e.id == THIGH_RIGHT || e.id == THIGH_LEFT ||
                    e.id == CALF_RIGHT || e.id == CALF_LEFT) {
                // Takes the next entry as the partner and moves the index past it, so the partner
                // does not get its own row. A paired metric in the last position makes get() run
                // past the end.
                e = get(++i);
                l.add(e);

                // When the second entry is the left side, the swap moves it to index 0. For
                // example, [ARM_RIGHT, ARM_LEFT] becomes [ARM_LEFT, ARM_RIGHT], while [ARM_LEFT,
                // ARM_RIGHT] is left as it is.
                if (e.id == FOREARM_LEFT || e.id == ARM_LEFT ||
                        e.id == THIGH_LEFT || e.id == CALF_LEFT)
                    Collections.swap(l, l.size() - 2, l.size() - 1);
            }

            dataList.items.add(l);
        }

        // If every entry was empty and empty data is hidden, no rows are returned, so total
        // becomes 0.
        if (!showEmptyData && isEmpty)
            dataList.items.clear();

        dataList.total = dataList.items.size();

        return dataList;
    }


    // PARCELABLE /////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<BodyDataElementsList> CREATOR = new Parcelable.Creator<BodyDataElementsList>() {

        @Override
        public BodyDataElementsList createFromParcel(Parcel source) {
            return new BodyDataElementsList(source);
        }

        @Override
        public BodyDataElementsList[] newArray(int size) {
            return new BodyDataElementsList[size];
        }
    };

    public BodyDataElementsList(Parcel parcel) {
        // Fills this list with entries, each rebuilt through the BodyDataElement creator.
        parcel.readList(this, BodyDataElement.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }
}
