package com.nornetia.ui.event;

/**
 * Update cart count.
 */
public class UpdateCartInProgressEvent extends BaseEvent {
    // Only empty class for update purpose
}
