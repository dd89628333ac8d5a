package com.nornetia.ui.event;

/**
 * The dietetic browser switched its view (0 is the main view).
 */
public class ChangeDieteticViewEvent extends BaseEvent {

    /**
     * Tells receivers which dietetic view is now shown.
     */
    public final int mViewType;


    public ChangeDieteticViewEvent(int viewType) {
        mViewType = viewType;
    }
}
