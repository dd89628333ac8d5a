package com.nornetia.ui.event;

/**
 * The club was not found on domain service.
 */
public class ClubNotFoundEvent extends NotFoundEvent {

    /**
     * The club id becomes mId of the not found content.
     */
    public ClubNotFoundEvent(long uniqueId, long clubId) {
        super(uniqueId, clubId);
    }
}
