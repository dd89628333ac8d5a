/*
 * Holds a user preview and a unique id. Both are set once in the constructor and read through
 * public final fields.
 */
package com.nornetia.ui.event;

import com.nornetia.model.user.UserPreview;

/**
 * A user has changed.
 */
public class RefreshUserEvent extends BaseEvent {

    public final long mUniqueId;
    public final UserPreview mUser;


    public RefreshUserEvent(long uniqueId, UserPreview user) {
        mUniqueId = uniqueId;
        mUser = user;
    }


}
