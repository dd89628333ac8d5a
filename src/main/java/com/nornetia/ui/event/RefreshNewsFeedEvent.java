package com.nornetia.ui.event;

/**
 * A news feed story has changed.
 */
public class RefreshNewsFeedEvent extends BaseEvent {

    // unique id of the screen which posted it, -1 if none
    public final long mUniqueId;

    // position of the story in the list which posted it, -1 if unknown
    public final int mItemPosition;

    /**
     * String id of the story; the position alone may be -1.
     */
    public final String mNewsFeedId;


    public RefreshNewsFeedEvent(long uniqueId, int itemPosition, String newsFeedId) {
        mUniqueId = uniqueId;
        mItemPosition = itemPosition;
        mNewsFeedId = newsFeedId;
    }
}
