package com.nornetia.model.booking;

import com.nornetia.model.DataList;

/**
 * BookingCoach implementation of {@code DataList}.
 */
public class CoachesList extends DataList<BookingCoach> {
}
