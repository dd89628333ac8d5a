/*
 * Wraps a plain list of clubs into a ClubsList so callers that expect the paged data container can
 * use it.
 */
package com.nornetia.model.shop;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.club.ClubsList;

import java.util.ArrayList;

public class ShopClubsList extends ArrayList<ClubPreview> {

    /**
     * The new list holds the same ClubPreview objects but is a separate list, and total equals the
     * count, so five clubs give total 5.
     */
    public ClubsList toDataList() {

        ClubsList clubsList = new ClubsList();

        clubsList.items = new ShopClubsList();
        clubsList.items.addAll(this);
        clubsList.total = size();

        return clubsList;
    }
}
