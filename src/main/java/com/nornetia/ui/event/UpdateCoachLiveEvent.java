package com.nornetia.ui.event;

import com.nornetia.model.user.UserPreview;

/**
 * Update coach live GUI event.
 */
public class UpdateCoachLiveEvent extends BaseEvent {

    // the coach
    public final UserPreview mUser;

    // the message to display
    public final String mMessage;

    /**
     * The image reference as a string, stored without validation.
     */
    public final String mImage;

    // GMT format, as provided by the server
    public final long mDateTime;

    /**
     * Identifies the notification behind this live update.
     */
    public final long mNotificationId;


    /**
     * The date here is a long, not a string.
     */
    public UpdateCoachLiveEvent(UserPreview user, String message, String image, long dateTime, long notificationId) {

        mUser = user;
        mMessage = message;
        mImage = image;
        mDateTime = dateTime;
        mNotificationId = notificationId;
    }
}
