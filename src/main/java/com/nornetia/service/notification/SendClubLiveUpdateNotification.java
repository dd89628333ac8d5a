/*
 * Builds the notification for a club's live workout update and, on tap, opens the push message
 * page with the club, text, workout image and update time. parseData reads seven strings, takes
 * the club name as title and keeps the club image in mBitmapUrl. getPendingIntent rebuilds a
 * ClubPreview from the club fields and turns the stored milliseconds into a Joda DateTime.
 * getFinalBitmap returns the bitmap it receives unchanged.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.message.PushMessageForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import org.joda.time.DateTime;

/**
 * A club updated one of its live workouts: opens the message page of the update.
 */
public class SendClubLiveUpdateNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendClubLiveUpdateNotification.class);

    public static final String NAME = "SendClubLiveUpdateNotification";

    private String mWorkoutImage;
    private long mClubId;
    private String mClubName;
    private long mUpdatedMillis;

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
        // strings[1] = workout image url
        // strings[2] = club id
        // strings[3] = club image url
        // strings[4] = club name
        // strings[5] = update time, in milliseconds
        // strings[6] = notification id
        mMessage = strings[0];
        // The workout image only goes to the message page; the club image is the one kept in
        // mBitmapUrl.
        mWorkoutImage = strings[1];
        mClubId = HelpUtils.toLong(strings[2]);
        mBitmapUrl = strings[3];
        mClubName = strings[4];
        // The payload has no title of its own, so the club name fills it.
        mTitle = mClubName;
        // Kept in epoch milliseconds and converted with new DateTime(long), in the default time
        // zone, only when the intent is built.
        mUpdatedMillis = HelpUtils.toLong(strings[5]);
        mNotificationId = HelpUtils.toLong(strings[6]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.PUSH_MESSAGE;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // Reuses the club image url from mBitmapUrl so the page shows the same club picture.
        ClubPreview club = new ClubPreview(mClubId, mClubName, mBitmapUrl);
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2,
                PushMessageForm.createBundle(club, mMessage, mWorkoutImage, new DateTime(mUpdatedMillis), mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
