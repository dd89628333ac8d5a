package com.nornetia.ui.event;

import com.nornetia.model.club.ClubMembership;

/**
 * The user's membership in a club has changed (or the request failed).
 */
public class RefreshClubRegisterEvent extends BaseEvent {

    public final long mUniqueId;
    public final boolean mIsSuccessful;
    public final long mClubId;
    // new membership state, null when the request failed
    public final ClubMembership mClubMembership;
    // true if the club was joined with an access code
    public final boolean mWithAccessCode;
    /**
     * Error message from the sender; nothing here ties it to mIsSuccessful.
     */
    public final String mErrorMessage;


    /**
     * Shorthand for a membership change made without an access code.
     */
    public RefreshClubRegisterEvent(long uniqueId, boolean isSuccessful, long clubId,
            ClubMembership clubMembership, String errorMessage) {
        this(uniqueId, isSuccessful, clubId, clubMembership, false, errorMessage);
    }


    public RefreshClubRegisterEvent(long uniqueId, boolean isSuccessful, long clubId,
            ClubMembership clubMembership, boolean withAccessCode, String errorMessage) {
        mUniqueId = uniqueId;
        mIsSuccessful = isSuccessful;
        mClubId = clubId;
        mClubMembership = clubMembership;
        mWithAccessCode = withAccessCode;
        mErrorMessage = errorMessage;
    }
}
