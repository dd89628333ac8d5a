package com.nornetia.ui.event;

/**
 * The user was not found.
 */
public class UserNotFoundEvent extends NotFoundEvent {

    public UserNotFoundEvent(long uniqueId, long userId) {
        // The user id is passed up as the not-found id.
        super(uniqueId, userId);
    }
}
