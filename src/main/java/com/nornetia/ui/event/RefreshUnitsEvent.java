package com.nornetia.ui.event;

/**
 * Refresh measure units.
 */
public class RefreshUnitsEvent extends BaseEvent {
    //empty, only for refreshing
}
