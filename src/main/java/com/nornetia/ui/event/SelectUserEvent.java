package com.nornetia.ui.event;

import com.nornetia.model.user.UserPreview;

/**
 * User selected a user in training mode.
 */
public class SelectUserEvent extends BaseEvent {

    // unique training ID
    public final long mUniqueId;

    // the selected user
    public final UserPreview mUser;

    // true if user is selected
    public final boolean mIsSelected;


    /**
     * Carries the selection state, so the same event serves both selecting and deselecting.
     */
    public SelectUserEvent(long uniqueId, UserPreview user, boolean isSelected) {
        mUniqueId = uniqueId;
        mUser = user;
        mIsSelected = isSelected;
    }
}
