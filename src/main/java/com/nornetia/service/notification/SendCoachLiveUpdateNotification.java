package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nornetia.model.user.Gender;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.message.PushMessageForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import org.joda.time.DateTime;

/**
 * A coach updated one of his live workouts: opens the message page of the update.
 */
public class SendCoachLiveUpdateNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendCoachLiveUpdateNotification.class);

    public static final String NAME = "SendCoachLiveUpdateNotification";

    private String mWorkoutImage;
    private long mUserId;
    private String mUserFirstname;
    private String mUserLastname;
    private Gender mGender;
    private long mUpdatedMillis;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    /**
     * Expects nine strings. No title is set here. strings[3] is the coach thumbnail shown in the
     * notification.
     */
    @Override
    protected void parseData(String... strings) {
        // strings[0] = message
        // strings[1] = workout image url
        // strings[2] = coach id
        // strings[3] = coach thumbnail url
        // strings[4] = coach firstname
        // strings[5] = coach lastname
        // strings[6] = gender
        // strings[7] = update time, in milliseconds
        // strings[8] = notification id
        mMessage = strings[0];
        mWorkoutImage = strings[1];
        mUserId = HelpUtils.toLong(strings[2]);
        mBitmapUrl = strings[3];
        mUserFirstname = strings[4];
        mUserLastname = strings[5];
        // A null gender is tolerated by getFinalBitmap, which then keeps the given bitmap.
        mGender = Gender.fromString(strings[6]);
        mUpdatedMillis = HelpUtils.toLong(strings[7]);
        mNotificationId = HelpUtils.toLong(strings[8]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.PUSH_MESSAGE;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // The coach preview is filled only with the id, names and gender.
        UserPreview coach = new UserPreview();
        coach.id = mUserId;
        coach.firstname = mUserFirstname;
        coach.lastname = mUserLastname;
        coach.gender = mGender;
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2,
                PushMessageForm.createBundle(coach, mMessage, mWorkoutImage, new DateTime(mUpdatedMillis), mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // Without a thumbnail, the default avatar of the coach's gender is shown.
        if (TextUtils.isEmpty(mBitmapUrl) && mGender != null) {
            return BitmapFactory.decodeResource(getContext().getResources(), mGender.getDefaultThumbnailAvatarResId());
        }
        // With a thumbnail url, or with no known gender, the given bitmap is kept.
        return bitmap;
    }
}
