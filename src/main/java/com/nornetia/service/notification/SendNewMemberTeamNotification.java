package com.nornetia.service.notification;

import com.nornetia.util.LogUtils;

/**
 * A user joined one of the user's teams: opens the new member. Reads the same strings as the user
 * notification.
 */
public class SendNewMemberTeamNotification extends SendUserNotification {
    private static final String TAG = LogUtils.makeLogTag(SendNewMemberTeamNotification.class);

    public static final String NAME = "SendNewMemberTeamNotification";

    /**
     * Only the tag and name differ from the user notification; parsing and the intent are
     * inherited unchanged.
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }
}
