/*
 * Booking preview list that wraps itself as a DataList. The items field is a new BookingsList
 * holding the same elements, and total is the element count.
 */
package com.nornetia.model.booking;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class BookingsList extends ArrayList<BookingPreview> implements IBookingsList {

    @Override
    public DataList<BookingPreview> toDataList() {
        DataList<BookingPreview> dataList = new DataList<>();
        dataList.items = new BookingsList();
        dataList.items.addAll(this);
        dataList.total = this.size();
        return dataList;
    }
}
