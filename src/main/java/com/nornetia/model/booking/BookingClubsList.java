/*
 * Converts a list of club previews into a ClubsList that carries the same entries and their count.
 */
package com.nornetia.model.booking;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.club.ClubsList;

import java.util.ArrayList;

public class BookingClubsList extends ArrayList<ClubPreview> {

    public ClubsList toDataList() {
        ClubsList list = new ClubsList();
        // A fresh list is used, so later changes to this list don't alter the result.
        list.items = new BookingClubsList();
        list.items.addAll(this);
        list.total = this.size();
        return list;
    }

}
