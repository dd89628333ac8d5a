package com.nornetia.ui.event;

/**
 * Refresh set types.
 */
public class RefreshSetTypesEvent extends BaseEvent {
    //empty, only for refreshing
}
