package com.nornetia.ui.event;

/**
 * Shows a toast message from the main activity.
 */
public class ShowToastMessageEvent extends BaseEvent {

    public final String mMessage;


    public ShowToastMessageEvent(String message) {
        // The message is shown as given; null is not rejected.
        mMessage = message;
    }

}
