package com.nornetia.ui.event;

/**
 * Refresh timer types.
 */
public class RefreshWodTimerTypesEvent extends BaseEvent {
    //empty, only for refreshing
}
