package com.nornetia.ui.event;

import com.nornetia.model.Badge;

/**
 * Show badge popup event.
 */
public class ShowBadgeEvent extends BaseEvent {

    // the badge to display
    public final Badge mBadge;


    /**
     * The badge is stored as given and may be null.
     */
    public ShowBadgeEvent(Badge badge) {
        mBadge = badge;
    }
}
