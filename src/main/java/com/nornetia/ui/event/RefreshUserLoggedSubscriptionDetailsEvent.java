package com.nornetia.ui.event;

/**
 * Refresh logged user's subscription details.
 */
public class RefreshUserLoggedSubscriptionDetailsEvent extends BaseEvent {
    // Empty class that is sent when user's subscription details have changed.
}
