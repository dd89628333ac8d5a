package com.nornetia.ui.event;

/**
 * Refresh the news feed list.
 */
class RefreshNewsFeedListEvent extends BaseEvent {
    // Empty class used to refresh the news feed list.
}
