package com.nornetia.service.notification;

import android.app.PendingIntent;

import com.nornetia.model.user.UserPreview;
import com.nornetia.util.LogUtils;

/**
 * A chat message from a user: opens the conversation with the sender. Reads the same strings as
 * the user notification.
 */
public class SendChatMessageNotification extends SendUserNotification {
    private static final String TAG = LogUtils.makeLogTag(SendChatMessageNotification.class);

    public static final String NAME = "SendChatMessageNotification";

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected PendingIntent getPendingIntent(UserPreview userPreview) {
        // The sender's id goes in the second argument and no bundle is passed. The other
        // notifications pass -1 there.
        return getPendingIntentBasedOnMainActivity(-1, userPreview.id, 2, 2, null);
    }
}
