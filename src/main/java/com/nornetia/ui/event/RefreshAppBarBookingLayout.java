package com.nornetia.ui.event;

/**
 * Expands or collapses the app bar of the booking screen.
 */
public class RefreshAppBarBookingLayout extends BaseEvent {

    /**
     * true to expand the app bar, false to collapse it.
     */
    public final boolean mExpand;


    public RefreshAppBarBookingLayout(boolean expand) {
        mExpand = expand;
    }
}
