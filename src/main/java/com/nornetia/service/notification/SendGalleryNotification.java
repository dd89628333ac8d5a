/*
 * Builds the reminder that opens the logged user's progress gallery sets through the generic
 * activity's gallery screen, above the main activity. Only a message and the notification id are
 * read, so no image is downloaded and the large icon always comes from the app's own drawable.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.ui.author.user.gallery.GallerySetsListFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * A reminder to add pictures to the progress gallery: opens it.
 */
public class SendGalleryNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendGalleryNotification.class);

    public static final String NAME = "SendGalleryNotification";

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
        // strings[1] = notification id
        mMessage = strings[0];
        mNotificationId = HelpUtils.toLong(strings[1]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.GALLERY_SETS;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // User.getLoggedUser() is read when the notification is built, not when it is touched, so
        // the bundle holds whoever was logged in at that moment.
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2,
                GallerySetsListFragment.createBundle(User.getLoggedUser(), mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // These reminders come from the app itself, so its own icon is shown.
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_company);
    }
}
