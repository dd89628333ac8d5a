package com.nornetia.ui.event;

/**
 * The bookings have to be reloaded.
 */
public class RefreshBookingsEvent extends BaseEvent {
}
