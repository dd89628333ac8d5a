/*
 * Carries a date-time as an unparsed String, stored exactly as given to the constructor.
 */
package com.nornetia.ui.event;

/**
 * Show the calendar floating buttons.
 */
public class ShowCalendarFloatingButtonsEvent extends BaseEvent {

    public final String mDateTime;

    public ShowCalendarFloatingButtonsEvent(String dateTime) {
        mDateTime = dateTime;
    }
}
