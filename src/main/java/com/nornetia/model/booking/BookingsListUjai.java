/*
 * DataList of booking previews that meets IBookingsList by returning itself, so no copy is made
 * and changes to the result affect this object.
 */
package com.nornetia.model.booking;

import com.nornetia.model.DataList;

public class BookingsListUjai extends DataList<BookingPreview> implements IBookingsList {

    public BookingsListUjai() {
        super();
    }

    @Override
    public DataList<BookingPreview> toDataList() {
        return this;
    }
}
