/*
 * Converts booking coaches into a CoachesList that holds a separate list of the same coaches and
 * their count.
 */
package com.nornetia.model.booking;

import java.util.ArrayList;

public class BookingCoachesList extends ArrayList<BookingCoach> {

    public CoachesList toDataList() {
        CoachesList list = new CoachesList();
        list.items = new BookingCoachesList();
        list.items.addAll(this);
        list.total = this.size();
        return list;
    }

}
