package com.nornetia.ui.event;

/**
 * The session is no longer valid: the user has to be logged out.
 */
public class LogoutEvent extends BaseEvent {
}
