package com.nornetia.ui.event;

import com.nornetia.model.activity.ActivityType;

/**
 * User selected an activity type, this event is managed by Activity Summary View.
 */
public class SelectActivityTypeEvent extends BaseEvent {

    public final ActivityType mActivityType;

    /**
     * The selected type is stored as given and may be null.
     */
    public SelectActivityTypeEvent(ActivityType activityType) {
        mActivityType = activityType;
    }

}
