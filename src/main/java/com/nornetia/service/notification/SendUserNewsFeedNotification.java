/*
 * Parses a ten-string payload about a user's news-feed activity into the user fields declared here
 * and into the message, bitmap URL, notification id, news-feed id and comment id fields it
 * inherits. getFinalBitmap then picks the image: the passed bitmap when a thumbnail URL was given,
 * otherwise a default avatar chosen by gender.
 */
package com.nornetia.service.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nornetia.model.user.Gender;
import com.nornetia.model.user.UserAccountType;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

public class SendUserNewsFeedNotification extends SendNewsFeedNotification {
    private static final String TAG = LogUtils.makeLogTag(SendUserNewsFeedNotification.class);

    public static final String NAME = "SendUserNewsFeedNotification";

    private long mUserId;
    private String mUserFirstname;
    private String mUserLastname;
    private Gender mGender;
    private UserAccountType mUserAccountType;

    @Override
    protected void parseData(String... strings) {
        // strings[0] = message
        // strings[1] = user id
        // strings[2] = thumbnail image url
        // strings[3] = user firstname
        // strings[4] = user lastname
        // strings[5] = gender
        // strings[6] = user account type
        // strings[7] = notification id
        // strings[8] = newsFeed id
        // strings[9] = comment id
        mMessage = strings[0];
        mUserId = HelpUtils.toLong(strings[1]);
        mBitmapUrl = strings[2];
        mUserFirstname = strings[3];
        mUserLastname = strings[4];
        mGender = Gender.fromString(strings[5]);
        mUserAccountType = UserAccountType.fromString(strings[6]);
        // Only the notification id is converted to a long; the news-feed and comment ids are kept
        // as the raw strings.
        mNotificationId = HelpUtils.toLong(strings[7]);
        mNewsFeedId = strings[8];
        mCommentId = strings[9];
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // TextUtils.isEmpty covers both null and "", so a missing URL also falls back, and the
        // avatar resource comes from the parsed mGender.
        if (TextUtils.isEmpty(mBitmapUrl)) {
            return BitmapFactory.decodeResource(
                    getContext().getResources(),
                    mGender.getDefaultThumbnailAvatarResId());
        } else {
            return bitmap;
        }
    }

}
