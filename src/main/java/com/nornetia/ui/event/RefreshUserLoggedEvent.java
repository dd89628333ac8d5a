package com.nornetia.ui.event;

import com.nornetia.model.user.User;

/**
 * Refresh logged user data.
 */
public class RefreshUserLoggedEvent extends BaseEvent {

    // contains data once fetched
    public final User mUser;

    // refresh conversations to update user block
    public final boolean mRefreshChatState;

    public RefreshUserLoggedEvent(User user) {
        // Defaults to not refreshing the chat state.
        this(user, false);
    }

    /**
     * The user may be null when the event is sent before data is fetched.
     */
    public RefreshUserLoggedEvent(User user, boolean refreshChatState) {
        mUser = user;
        mRefreshChatState = refreshChatState;
    }
}
