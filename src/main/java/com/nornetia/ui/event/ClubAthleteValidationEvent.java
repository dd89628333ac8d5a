package com.nornetia.ui.event;

/**
 * The user must validate his club athlete membership.
 */
public class ClubAthleteValidationEvent extends BaseEvent {
}
