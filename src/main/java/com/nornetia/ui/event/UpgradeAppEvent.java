package com.nornetia.ui.event;

/**
 * Application upgrade status have to be updated.
 */
public class UpgradeAppEvent extends BaseEvent {

    // true if upgrade is mandatory
    public final boolean mIsMandatory;


    public UpgradeAppEvent(boolean isMandatory) {
        // When true, listeners should treat the upgrade as mandatory.
        mIsMandatory = isMandatory;
    }

}
