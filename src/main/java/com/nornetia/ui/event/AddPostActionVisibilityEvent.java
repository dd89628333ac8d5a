package com.nornetia.ui.event;

/**
 * Tells which kinds of posts the user may create from the news feed.
 */
public class AddPostActionVisibilityEvent extends BaseEvent {

    /**
     * Allows posting as the user.
     */
    public final boolean mPostUserEnabled;
    /**
     * Allows posting as a club; either flag alone makes isVisible() true.
     */
    public final boolean mPostClubEnabled;
    // club selected by the feed filter, -1 if none
    public final long mClubIdSelected;


    public AddPostActionVisibilityEvent(boolean postUserEnabled, boolean postClubEnabled, long clubIdSelected) {
        mPostUserEnabled = postUserEnabled;
        mPostClubEnabled = postClubEnabled;
        mClubIdSelected = clubIdSelected;
    }


    /**
     * The post action is visible when at least one kind of post is allowed.
     */
    public boolean isVisible() {
        return mPostUserEnabled || mPostClubEnabled;
    }
}
