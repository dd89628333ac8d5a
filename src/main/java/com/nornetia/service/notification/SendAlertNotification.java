package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nornetia.util.LogUtils;

/**
 * An alert from the server: opens its link when it has one, else the app.
 */
public class SendAlertNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendAlertNotification.class);

    public static final String NAME = "SendAlertNotification";

    private String mUrl;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    /**
     * Expects at least four strings; fewer throws an ArrayIndexOutOfBoundsException.
     */
    @Override
    protected void parseData(String... strings) {
        // strings[0] = title
        // strings[1] = content
        // strings[2] = url, may be empty
        // strings[3] = picture url, may be null
        mTitle = strings[0];
        mMessage = strings[1];
        mUrl = strings[2];
        mBitmapUrl = strings[3];
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // A null or empty url opens the main activity alone. Any other value is parsed as a link
        // and opened with ACTION_VIEW on top of it.
        if (TextUtils.isEmpty(mUrl)) {
            return getPendingIntentBasedOnMainActivity(null);
        }
        return getPendingIntentBasedOnMainActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // The downloaded picture is shown as is, with no fallback image.
        return bitmap;
    }
}
