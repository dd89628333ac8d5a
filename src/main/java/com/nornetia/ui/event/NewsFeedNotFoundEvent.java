package com.nornetia.ui.event;

/**
 * The news feed story was not found on domain service.
 */
public class NewsFeedNotFoundEvent extends BaseEvent {

    public final long mUniqueId;
    public final String mNewsFeedId;


    /**
     * Kept apart from NotFoundEvent because the story id is a string.
     */
    public NewsFeedNotFoundEvent(long uniqueId, String newsFeedId) {
        mUniqueId = uniqueId;
        mNewsFeedId = newsFeedId;
    }
}
