/*
 * Builds an app-upgrade notification whose tap target is the pending intent from
 * HelpUtils.openAppOnGooglePlay(true), with the company drawable as its bitmap and grouping turned
 * off.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetia.R;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

public class SendUpgradeAppNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendUpgradeAppNotification.class);

    private final static String NAME = "SendUpgradeAppNotification";

    /**
     * Declared here rather than inherited, so getTitle returns this field, which parseData fills
     * from strings[0].
     */
    private String mTitle;

    @Override
    protected PendingIntent getPendingIntent() {
        return HelpUtils.openAppOnGooglePlay(true);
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
    protected void parseData(String... strings) {
        // strings[0] = title
        // strings[1] = message
        mTitle = strings[0];
        mMessage = strings[1];
    }

    @Override
    protected CharSequence getTitle() {
        return mTitle;
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // Decodes the ic_company drawable afresh on each call and ignores the bitmap passed in.
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_company);
    }

    @Override
    protected boolean acceptGrouping() {
        return false;
    }
}
