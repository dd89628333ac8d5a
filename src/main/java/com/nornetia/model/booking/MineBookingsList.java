/*
 * Booking preview list converted to a DataList whose items field is a new BookingsList holding the
 * same elements and whose total is the element count.
 */
package com.nornetia.model.booking;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class MineBookingsList extends ArrayList<BookingPreview> implements IBookingsList {

    @Override
    public DataList<BookingPreview> toDataList() {
        DataList<BookingPreview> result = new DataList<>();
        result.items = new BookingsList() ;
        result.items.addAll(this);
        result.total = this.size();
        return result;
    }
}
