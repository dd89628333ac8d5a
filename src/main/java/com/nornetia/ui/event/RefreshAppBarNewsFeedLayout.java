package com.nornetia.ui.event;

/**
 * Expands or collapses the app bar of the news feed screen.
 */
public class RefreshAppBarNewsFeedLayout extends BaseEvent {

    /**
     * true to expand the app bar, false to collapse it.
     */
    public final boolean mExpand;


    public RefreshAppBarNewsFeedLayout(boolean expand) {
        mExpand = expand;
    }
}
