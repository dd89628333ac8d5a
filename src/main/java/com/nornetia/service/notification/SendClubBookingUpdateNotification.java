package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.booking.BookingForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * A club updated or cancelled one of the user's bookings: opens the booking, or the club when the
 * booking was deleted.
 */
public class SendClubBookingUpdateNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendClubBookingUpdateNotification.class);

    public static final String NAME = "SendClubBookingUpdateNotification";

    private String mBookingImage;
    private long mClubId;
    private String mClubName;
    private String mBookingId;
    private boolean mIsDeleted;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    /**
     * Expects nine strings. strings[4] is the club picture: the notification shows it, and the
     * club preview carries it.
     */
    @Override
    protected void parseData(String... strings) {
        // strings[0] = title
        // strings[1] = message
        // strings[2] = booking image url
        // strings[3] = club id
        // strings[4] = club image url
        // strings[5] = club name
        // strings[6] = booking id
        // strings[7] = "true" if the booking was deleted
        // strings[8] = notification id
        mTitle = strings[0];
        mMessage = strings[1];
        mBookingImage = strings[2];
        mClubId = HelpUtils.toLong(strings[3]);
        mBitmapUrl = strings[4];
        mClubName = strings[5];
        mBookingId = strings[6];
        mIsDeleted = HelpUtils.toBoolean(strings[7]);
        mNotificationId = HelpUtils.toLong(strings[8]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        // Must agree with getPendingIntent: a deleted booking leads to the club, any other to the
        // booking.
        return mIsDeleted ? GenericActivity.GenericType.CLUB : GenericActivity.GenericType.BOOKING;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // Both branches build the club from the pushed id, name and picture.
        ClubPreview club = new ClubPreview(mClubId, mClubName, mBitmapUrl);
        if (mIsDeleted) {
            return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2, ClubForm.createBundle(club, mNotificationId));
        }
        // The booking preview holds only its id and club; its other fields are left unset.
        BookingPreview booking = new BookingPreview();
        booking.id = mBookingId;
        booking.club = club;
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2, BookingForm.createBundle(booking, mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
