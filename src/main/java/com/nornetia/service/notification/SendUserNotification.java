/*
 * Turns an eight-string payload about a user into a notification that opens a user form. parseData
 * fills the fields. getPendingIntent() then copies id, names, gender and account type into a
 * UserPreview and hands it to the overload, which bundles it with mNotificationId for a pending
 * intent built on the main activity. The bitmap is the passed one when a thumbnail URL exists,
 * else a default avatar chosen by gender.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nornetia.model.user.Gender;
import com.nornetia.model.user.UserAccountType;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

public class SendUserNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendUserNotification.class);

    public static final String NAME = "SendUserNotification";

    /**
     * Protected, unlike gender and account type, so subclasses in the package can read the parsed
     * id and names.
     */
    protected long mUserId;
    protected String mUserFirstname;
    protected String mUserLastname;
    private Gender mGender;
    private UserAccountType mUserAccountType;

    @Override
    protected PendingIntent getPendingIntent() {
        UserPreview userPreview = new UserPreview();
        userPreview.id = mUserId;
        userPreview.firstname = mUserFirstname;
        userPreview.lastname = mUserLastname;
        userPreview.gender = mGender;
        userPreview.accountType = mUserAccountType;
        return getPendingIntent(userPreview);
    }

    /**
     * Takes any preview, so a subclass can pass one it built itself; the notification id from
     * strings[7] travels in the bundle with it.
     */
    protected PendingIntent getPendingIntent(UserPreview userPreview) {
        return getPendingIntentBasedOnMainActivity(-1,
                -1,
                2,
                2,
                UserForm.createBundle(userPreview, mNotificationId));
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.USER;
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
        // strings[0] = message
        // strings[1] = user id
        // strings[2] = thumbnail image url
        // strings[3] = user firstname
        // strings[4] = user lastname
        // strings[5] = gender
        // strings[6] = user account type
        // strings[7] = notification id
        mMessage = strings[0];
        mUserId = HelpUtils.toLong(strings[1]);
        mBitmapUrl = strings[2];
        mUserFirstname = strings[3];
        mUserLastname = strings[4];
        mGender = Gender.fromString(strings[5]);
        mUserAccountType = UserAccountType.fromString(strings[6]);
        mNotificationId = HelpUtils.toLong(strings[7]);
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // A null or empty URL selects the default avatar from mGender; otherwise the passed bitmap
        // is used unchanged.
        if (TextUtils.isEmpty(mBitmapUrl)) {
            return BitmapFactory.decodeResource(
                    getContext().getResources(),
                    mGender.getDefaultThumbnailAvatarResId());
        } else {
            return bitmap;
        }
    }

}
