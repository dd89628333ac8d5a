package com.nornetia.service.notification;

import android.graphics.Bitmap;

import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * A club posted or reacted on a news feed story.
 */
public class SendClubNewsFeedNotification extends SendNewsFeedNotification {
    private static final String TAG = LogUtils.makeLogTag(SendClubNewsFeedNotification.class);

    public static final String NAME = "SendClubNewsFeedNotification";

    private long mClubId;
    private String mClubName;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    /**
     * Expects seven strings. Both ids stay strings because the base class passes them on as they
     * are.
     */
    @Override
    protected void parseData(String... strings) {
        // strings[0] = message
        // strings[1] = club id
        // strings[2] = club image url
        // strings[3] = club name
        // strings[4] = notification id
        // strings[5] = newsFeed id
        // strings[6] = comment id
        mMessage = strings[0];
        mClubId = HelpUtils.toLong(strings[1]);
        mBitmapUrl = strings[2];
        mClubName = strings[3];
        // The club name doubles as the title.
        mTitle = mClubName;
        mNotificationId = HelpUtils.toLong(strings[4]);
        mNewsFeedId = strings[5];
        mCommentId = strings[6];
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
