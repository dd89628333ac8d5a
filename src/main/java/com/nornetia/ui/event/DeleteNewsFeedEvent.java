/*
 * Reports the outcome of deleting a news feed story. It reuses the refresh event's sender id, item
 * position and story id, so receivers can also update that item.
 */
package com.nornetia.ui.event;

/**
 * A news feed story was deleted (or its deletion failed).
 */
public class DeleteNewsFeedEvent extends RefreshNewsFeedEvent {

    public final boolean mSuccessful;

    // HTTP status of the failure, -1 when none
    public final int mHttpCodeStatus;

    public final String mFailedMessage;


    /**
     * Short form with no sender, position or failure details, so each of those is -1 or null.
     */
    public DeleteNewsFeedEvent(boolean isSuccessful, String newsFeedId) {
        this(isSuccessful, -1, null, -1, newsFeedId);
    }


    /**
     * Sender-aware form that keeps the HTTP status at -1 and the message at null.
     */
    public DeleteNewsFeedEvent(long uniqueId, boolean isSuccessful, int itemPosition, String newsFeedId) {
        super(uniqueId, itemPosition, newsFeedId);
        mSuccessful = isSuccessful;
        mHttpCodeStatus = -1;
        mFailedMessage = null;
    }


    /**
     * Failure form without a sender id, which is passed up as -1.
     */
    public DeleteNewsFeedEvent(boolean isSuccessful, int httpCodeStatus, String failedMessage,
            int itemPosition, String newsFeedId) {
        super(-1, itemPosition, newsFeedId);
        mSuccessful = isSuccessful;
        mHttpCodeStatus = httpCodeStatus;
        mFailedMessage = failedMessage;
    }
}
