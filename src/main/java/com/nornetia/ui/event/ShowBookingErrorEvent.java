package com.nornetia.ui.event;

import com.nornetia.model.club.ClubPreview;

/**
 * Notify the error that occurs during reservation.
 */
public class ShowBookingErrorEvent extends BaseEvent {

    public ClubPreview mClub;
    public int mErrorCode;

    /**
     * The error code comes first, then the club. Both fields are mutable.
     */
    public ShowBookingErrorEvent(int code,ClubPreview club) {

        mErrorCode = code;
        mClub = club;
    }
}
