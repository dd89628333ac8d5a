/*
 * List of booking types that converts to a DataList holding a separate list with the same
 * elements, with total set to the list size.
 */
package com.nornetia.model.booking;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class BookingTypesList extends ArrayList<BookingType> {

    public DataList<BookingType> toDataList() {
        DataList<BookingType> dataList = new DataList<>();
        dataList.items = new BookingTypesList();
        dataList.items.addAll(this);
        dataList.total = this.size();
        return dataList;
    }
}
