package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.message.PushMessageForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * A message pushed by a club: opens the message page (landing text and picture, link).
 */
public class SendPushMessageNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendPushMessageNotification.class);

    public static final String NAME = "SendPushMessageNotification";

    private String mLandingMessage;
    private String mLandingPicture;
    private String mUrl;
    private String mUrlTitle;
    private long mClubId;
    private String mClubName;
    private String mDateTime;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected void parseData(String... strings) {
        // strings[0] = message
        // strings[1] = landing message
        // strings[2] = landing picture url
        // strings[3] = url
        // strings[4] = url title
        // strings[5] = club id
        // strings[6] = club picture url
        // strings[7] = club name
        // strings[8] = date time
        // strings[9] = notification id
        mMessage = strings[0];
        mLandingMessage = strings[1];
        mLandingPicture = strings[2];
        mUrl = strings[3];
        mUrlTitle = strings[4];
        mClubId = HelpUtils.toLong(strings[5]);
        // The club picture is both the downloaded large icon and the picture of the ClubPreview in
        // the opened page.
        mBitmapUrl = strings[6];
        mClubName = strings[7];
        // The club name is the title; when it is empty, getTitle() shows the app label instead.
        mTitle = mClubName;
        mDateTime = strings[8];
        mNotificationId = HelpUtils.toLong(strings[9]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.PUSH_MESSAGE;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        ClubPreview club = new ClubPreview(mClubId, mClubName, mBitmapUrl);
        // There is no post and no user to show at start; the push message page opens on top.
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2,
                PushMessageForm.createBundle(club, mLandingMessage, mLandingPicture, mUrl, mUrlTitle, mDateTime, mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // The downloaded club picture is used as is, null when there was none or it failed.
        return bitmap;
    }
}
