package com.nornetia.ui.event;

/**
 * The club validated the user as one of its athletes.
 */
public class ClubAthleteActivatedEvent extends BaseEvent {
}
