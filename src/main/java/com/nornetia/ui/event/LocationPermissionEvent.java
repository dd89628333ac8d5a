/*
 * Carries whether the location permission was granted, tagged with the unique id of the screen
 * that asked for it.
 */
package com.nornetia.ui.event;

/**
 * Result of the location permission request.
 */
public class LocationPermissionEvent extends BaseEvent {

    public final long mUniqueId;
    public final boolean mIsPermissionSuccess;


    public LocationPermissionEvent(long uniqueId, boolean isPermissionSuccess) {
        mUniqueId = uniqueId;
        mIsPermissionSuccess = isPermissionSuccess;
    }
}
