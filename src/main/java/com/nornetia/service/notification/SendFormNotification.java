/*
 * Turns a form request push into a notification that opens the form screen above the main
 * activity. parseData fills the base task's title, message and notification id plus the form's id,
 * name and image url. getPendingIntent later builds a small form preview from those fields, so it
 * relies on parseData having run first in the background step.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.form.FormPreview;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.form.FormActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * A coach asks the user to fill in a form: opens it.
 */
public class SendFormNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendFormNotification.class);

    public static final String NAME = "SendFormNotification";

    private String mFormId;
    private String mFormName;
    private String mFormImageUrl;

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
        // strings[2] = form id
        // strings[3] = form name
        // strings[4] = form image url
        // strings[5] = notification id
        mTitle = strings[0];
        mMessage = strings[1];
        mFormId = strings[2];
        mFormName = strings[3];
        mFormImageUrl = strings[4];
        mNotificationId = HelpUtils.toLong(strings[5]);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        FormPreview form = new FormPreview();
        form.id = mFormId;
        form.name = mFormName;
        // The preview gets an image list only when a url was sent; otherwise its images field is
        // left untouched.
        if (!TextUtils.isEmpty(mFormImageUrl)) {
            Image image = new Image();
            image.url = mFormImageUrl;
            image.label = ImageLabel.MEDIUM_WIDE;
            form.images = new ArrayList<>();
            form.images.add(image);
        }
        // This overload takes a ready intent, so no generic screen type is needed. The
        // notification id travels as an extra on the form intent rather than inside the form
        // bundle.
        return getPendingIntentBasedOnMainActivity(FormActivity.newInstance(FormActivity.createBundle(form))
                .putExtra(BaseActivity.BUNDLE_KEY_NOTIF_ID, mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // No url is stored in mBitmapUrl for this kind, so nothing is downloaded, bitmap is null
        // and the notification gets no large icon.
        return bitmap;
    }
}
