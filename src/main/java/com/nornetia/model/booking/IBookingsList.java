/*
 * Common contract so that different bookings-list shapes can each be turned into one DataList of
 * previews.
 */
package com.nornetia.model.booking;

import com.nornetia.model.DataList;

public interface IBookingsList {

    DataList<BookingPreview> toDataList();
}
