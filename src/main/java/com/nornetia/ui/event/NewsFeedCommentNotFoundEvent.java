package com.nornetia.ui.event;

/**
 * A comment of a news feed story was not found on domain service.
 */
public class NewsFeedCommentNotFoundEvent extends BaseEvent {

    public final long mUniqueId;
    public final String mNewsFeedId;
    public final String mNewsFeedCommentId;


    /**
     * Not a NotFoundEvent, since both ids are strings; the story id locates the comment.
     */
    public NewsFeedCommentNotFoundEvent(long uniqueId, String newsFeedId, String newsFeedCommentId) {
        mUniqueId = uniqueId;
        mNewsFeedId = newsFeedId;
        mNewsFeedCommentId = newsFeedCommentId;
    }
}
