/*
 * EventBus message naming, by numeric id, the notification that was marked read.
 */
package com.nornetia.ui.event;

/**
 * A notification was read.
 */
public class ReadNotificationEvent extends BaseEvent {

    public final long mNotificationId;


    public ReadNotificationEvent(long notificationId) {
        mNotificationId = notificationId;
    }
}
