package com.nornetia.ui.event;

/**
 * The comments of a news feed story have changed: either their number or their enabled state.
 */
public class RefreshNewsFeedCommentEvent extends RefreshNewsFeedEvent {

    // new number of comments, -1 when only the comments switch changed
    public final int mNbComments;

    public final boolean mDisableComments;


    public RefreshNewsFeedCommentEvent(int itemPosition, String newsFeedId, int nbComments) {
        // Not tied to a posting screen, so the unique id is always -1.
        super(-1, itemPosition, newsFeedId);
        mNbComments = nbComments;
        mDisableComments = false;
    }


    public RefreshNewsFeedCommentEvent(int itemPosition, String newsFeedId, boolean disableComments) {
        super(-1, itemPosition, newsFeedId);
        // -1 marks this event as a change of the comments switch, not a new count.
        mNbComments = -1;
        mDisableComments = disableComments;
    }
}
