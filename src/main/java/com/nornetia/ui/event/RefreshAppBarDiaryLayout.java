package com.nornetia.ui.event;

/**
 * Expands or collapses the app bar of the diary screen.
 */
public class RefreshAppBarDiaryLayout extends BaseEvent {

    /**
     * true to expand the app bar, false to collapse it.
     */
    public final boolean mExpand;


    public RefreshAppBarDiaryLayout(boolean expand) {
        mExpand = expand;
    }
}
