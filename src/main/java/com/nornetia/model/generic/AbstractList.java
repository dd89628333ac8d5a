/*
 * A DataList of Parcelable elements, with ITEMS naming the items key.
 */
package com.nornetia.model.generic;

import android.os.Parcelable;

import com.nornetia.model.DataList;

public class AbstractList extends DataList<Parcelable> {
    public static final String ITEMS = "items";
}
