package com.nornetia.ui.event;

/**
 * The number of pending notifications has changed.
 */
public class RefreshNotificationsCountEvent extends BaseEvent {

    // Pending notifications count
    private final int mCount;


    /**
     * Any int is stored as given; zero means no pending notifications.
     */
    public RefreshNotificationsCountEvent(int count) {
        mCount = count;
    }
}
