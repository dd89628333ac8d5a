/*
 * Turns a shared-note push into a notification that opens the note screen above the main activity.
 * The image url becomes the downloaded large icon. getPendingIntent builds a note preview from the
 * id and the title, so the notification title also serves as the note's title.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.nornetia.model.note.NotePreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.note.NoteForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * A coach shared a note with the user: opens it.
 */
public class SendNoteNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendNoteNotification.class);

    public static final String NAME = "SendNoteNotification";

    private long mNoteId;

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
        // strings[2] = note id
        // strings[3] = image url
        // strings[4] = notification id
        mTitle = strings[0];
        mMessage = strings[1];
        mNoteId = HelpUtils.toLong(strings[2]);
        mBitmapUrl = strings[3];
        mNotificationId = HelpUtils.toLong(strings[4]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.NOTE;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // mTitle may be null or empty here: the notification then shows the app label via
        // getTitle, but the note preview keeps the raw value.
        NotePreview note = new NotePreview(mNoteId);
        note.title = mTitle;
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2, NoteForm.createBundle(note, mNotificationId));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
