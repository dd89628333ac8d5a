package com.nornetia.ui.event;

/**
 * The number of unread chat notifications has changed.
 */
public class RefreshChatNotificationsCountEvent extends BaseEvent {

    /**
     * Number of unread chat notifications, as given by the sender.
     */
    public final int mCount;


    public RefreshChatNotificationsCountEvent(int count) {
        mCount = count;
    }
}
