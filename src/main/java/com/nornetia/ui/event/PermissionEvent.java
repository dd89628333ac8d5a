/*
 * Result of a permission request. It carries the unique id of the asking screen, which permission
 * target the request concerned, and whether it was granted.
 */
package com.nornetia.ui.event;

import com.nornetia.ui.util.PermissionFragment;

/**
 * Result of a permission request.
 */
public class PermissionEvent extends BaseEvent {

    public final long mUniqueId;
    public final PermissionFragment.PermissionTarget mTarget;
    public final boolean mIsPermissionSuccess;


    public PermissionEvent(long uniqueId, PermissionFragment.PermissionTarget target, boolean isPermissionSuccess) {
        mUniqueId = uniqueId;
        mTarget = target;
        mIsPermissionSuccess = isPermissionSuccess;
    }
}
