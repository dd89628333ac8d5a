package com.nornetia.ui.event;

/**
 * Refresh GUI.
 */
public class RefreshNotificationsListEvent extends BaseEvent {

    // true if refresh is made by swipe gesture
    public final boolean mIsBySwipe;


    /**
     * Lets listeners tell a swipe refresh apart from one started any other way.
     */
    public RefreshNotificationsListEvent(boolean isBySwipe) {
        mIsBySwipe = isBySwipe;
    }
}
