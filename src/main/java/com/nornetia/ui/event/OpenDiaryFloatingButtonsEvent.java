package com.nornetia.ui.event;

/**
 * Opens the floating buttons of the diary for a view (training or dietetic).
 */
public class OpenDiaryFloatingButtonsEvent extends BaseEvent {

    public final int mViewId;


    /**
     * Id of the diary view whose floating buttons are opened.
     */
    public OpenDiaryFloatingButtonsEvent(int viewId) {
        mViewId = viewId;
    }
}
