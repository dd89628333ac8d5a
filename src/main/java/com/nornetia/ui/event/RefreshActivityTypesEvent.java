package com.nornetia.ui.event;

/**
 * The activity types stored locally have changed.
 */
public class RefreshActivityTypesEvent extends BaseEvent {
}
