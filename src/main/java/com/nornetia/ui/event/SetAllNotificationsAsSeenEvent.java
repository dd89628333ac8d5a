package com.nornetia.ui.event;

/**
 * Set all pending notifications as seen.
 */
public class SetAllNotificationsAsSeenEvent extends BaseEvent {
    // Empty class
}
