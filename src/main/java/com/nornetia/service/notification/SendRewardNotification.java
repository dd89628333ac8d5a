/*
 * Turns a reward push into a notification that opens the reward details screen above the main
 * activity. The parsed title, message and reward type feed both the visible notification and the
 * Reward handed to the details bundle, so the screen shows the same text as the notification. No
 * url is read, so nothing is downloaded and the large icon is the app's own drawable.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetia.R;
import com.nornetia.model.Reward;
import com.nornetia.ui.author.user.reward.RewardFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * The user earned a reward: opens its details.
 */
public class SendRewardNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendRewardNotification.class);

    public static final String NAME = "SendRewardNotification";

    private String mRewardType;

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
        // strings[0] = reward type
        // strings[1] = message
        // strings[2] = title
        // strings[3] = notification id
        mRewardType = strings[0];
        mMessage = strings[1];
        mTitle = strings[2];
        mNotificationId = HelpUtils.toLong(strings[3]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.REWARD_DETAILS;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2,
                RewardFragment.createBundle(new Reward(mTitle, mMessage, mRewardType), mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // The bitmap argument is always null for this kind, since mBitmapUrl is never set.
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_company);
    }
}
