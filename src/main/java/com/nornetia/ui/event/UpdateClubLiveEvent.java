package com.nornetia.ui.event;

import com.nornetia.model.club.ClubPreview;

/**
 * Update club live GUI event.
 */
public class UpdateClubLiveEvent extends BaseEvent {

    // the club
    public final ClubPreview mClub;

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
     * Unlike the push message event, the date here is a long, not a string.
     */
    public UpdateClubLiveEvent(ClubPreview club, String message, String image, long dateTime, long notificationId) {

        mClub = club;
        mMessage = message;
        mImage = image;
        mDateTime = dateTime;
        mNotificationId = notificationId;
    }
}
