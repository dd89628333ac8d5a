package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetia.R;
import com.nornetia.ui.diary.DiaryFragment;
import com.nornetia.util.LogUtils;

/**
 * A reminder of a planned training: opens the training view of the diary.
 */
public class SendTrainingReminderNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendTrainingReminderNotification.class);

    public static final String NAME = "SendTrainingReminderNotification";

    // day of the training, as sent by the server
    private String mDate;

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
        // strings[1] = training date
        mMessage = strings[0];
        mDate = strings[1];
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // There is no form bundle, so only the main activity opens, on the training view of the
        // diary.
        return getPendingIntentBasedOnMainActivity(-1, -1, DiaryFragment.DIARY_TRAINING_VIEW, 2, null);
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // This is always the app icon, whatever was given.
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_company);
    }
}
