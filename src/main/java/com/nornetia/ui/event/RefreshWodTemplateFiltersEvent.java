package com.nornetia.ui.event;

/**
 * Refresh  template filters.
 */
public class RefreshWodTemplateFiltersEvent extends BaseEvent {
    //empty, only for refreshing
}
