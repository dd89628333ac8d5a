package com.nornetia.ui.event;

import com.nornetia.model.club.ClubPreview;

/**
 * Show message popup event.
 */
public class ShowPushMessageEvent extends BaseEvent {

    // the club
    public final ClubPreview mClub;

    // the message to display
    public final String mMessage;

    /**
     * The image reference as a string, stored without validation.
     */
    public final String mImage;

    // GMT format, as provided by the server
    public final String mDateTime;

    // add url and title if need in message
    public final String mUrl;

    /**
     * The link title, paired with the url above.
     */
    public final String mUrlTitle;

    /**
     * Identifies the notification being shown.
     */
    public final long mNotificationId;


    /**
     * The dateTime parameter sits before url and title, so callers must pass values in this
     * positional order.
     */
    public ShowPushMessageEvent(ClubPreview club, String message, String image, String dateTime, String url, String title, long notificationId) {

        mClub = club;
        mMessage = message;
        mImage = image;
        mUrl = url;
        mUrlTitle = title;
        mDateTime = dateTime;
        mNotificationId = notificationId;
    }
}
