/*
 * Builds the notification for a message a club sends and, on tap, opens that club's page through
 * ClubForm. parseData reads five strings, uses the club name as title and keeps the club image url
 * in mBitmapUrl. getPendingIntent reuses that url with the id and name to build the ClubPreview,
 * and the bitmap passed to getFinalBitmap is shown unchanged.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * A message from a club: opens the club.
 */
public class SendClubNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendClubNotification.class);

    public static final String NAME = "SendClubNotification";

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

    @Override
    protected void parseData(String... strings) {
        // strings[0] = message
        // strings[1] = club id
        // strings[2] = club image url
        // strings[3] = club name
        // strings[4] = notification id
        mMessage = strings[0];
        mClubId = HelpUtils.toLong(strings[1]);
        mBitmapUrl = strings[2];
        mClubName = strings[3];
        // The title is the club name, as the payload carries no title.
        mTitle = mClubName;
        mNotificationId = HelpUtils.toLong(strings[4]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.CLUB;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // The notification id travels in the ClubForm bundle alongside the club.
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2,
                ClubForm.createBundle(new ClubPreview(mClubId, mClubName, mBitmapUrl), mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
