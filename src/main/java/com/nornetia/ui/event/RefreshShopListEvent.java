/*
 * Immutable event that names a shop list to refresh by its unique id and its author id.
 */
package com.nornetia.ui.event;

/**
 * Refresh shop list.
 *
 */
public class RefreshShopListEvent extends BaseEvent {

    public final String mAuthorId;
    public final long mUniqueId;

    public RefreshShopListEvent(long uniqueId, String authorId) {
        mAuthorId = authorId;
        mUniqueId = uniqueId;
    }


}
