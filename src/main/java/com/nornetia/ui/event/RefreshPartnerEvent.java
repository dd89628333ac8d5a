package com.nornetia.ui.event;

/**
 * Refresh the partner's profile.
 */
public class RefreshPartnerEvent extends BaseEvent {

    // the id of the partner
    public final long mUserId;


    public RefreshPartnerEvent(long userId) {
        // The partner is identified by user id only; no profile data is carried.
        mUserId = userId;
    }
}
