package com.nornetia.ui.event;

import com.nornetia.model.google.DetailPlace;

/**
 * User agreed to share his location.
 */
public class UpdateUserLocationEvent extends BaseEvent {
    public final DetailPlace mDetailPlace;


    public UpdateUserLocationEvent(DetailPlace detailPlace) {
        // The place is stored as given and may be null.
        mDetailPlace = detailPlace;
    }
}
