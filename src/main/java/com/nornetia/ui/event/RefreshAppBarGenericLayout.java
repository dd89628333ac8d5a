package com.nornetia.ui.event;

/**
 * Expands or collapses the app bar of a generic activity.
 */
public class RefreshAppBarGenericLayout extends BaseEvent {

    /**
     * Unlike the other app bar events, this one names its target screen by unique id.
     */
    public final long mUniqueId;
    public final boolean mExpand;


    public RefreshAppBarGenericLayout(long uniqueId, boolean expand) {
        mUniqueId = uniqueId;
        mExpand = expand;
    }
}
