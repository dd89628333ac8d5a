package com.nornetia.ui.event;

/**
 * The team was not found.
 */
public class TeamNotFoundEvent extends NotFoundEvent {

    public TeamNotFoundEvent(long uniqueId, long teamId) {
        // The team id is passed up as the not-found id.
        super(uniqueId, teamId);
    }
}
