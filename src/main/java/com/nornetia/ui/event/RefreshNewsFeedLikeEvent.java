/*
 * Carries the result of a like or unlike on a feed item: the new liked flag and like count, on top
 * of the unique id, item type and id passed to the parent event.
 */
package com.nornetia.ui.event;

/**
 * User liked/disliked a Feed story.
 */
public class RefreshNewsFeedLikeEvent extends RefreshNewsFeedEvent {

    // the story liked/disliked
    public final boolean mLike;
    public final int mNbLikes;


    /**
     * Shortcut that passes -1 as the unique id to the full constructor.
     */
    public RefreshNewsFeedLikeEvent(int itemType, String id, boolean isLiked, int numberOfLikes)
    {
        this(-1, itemType, id, isLiked, numberOfLikes);
    }


    public RefreshNewsFeedLikeEvent(long uniqueId, int itemType, String id, boolean isLiked, int numberOfLikes)
    {
        super(uniqueId, itemType, id);
        mLike = isLiked;
        mNbLikes = numberOfLikes;
    }
}
