package com.nornetia.ui.event;

/**
 * The user's email address was activated.
 */
public class EmailActivatedEvent extends BaseEvent {
}
