/*
 * Turns a five-string payload about a program into a notification. parseData stores the message,
 * title, program id, name and image URL in fields. getPendingIntent later rebuilds a
 * ProgramPreview from those fields, so parseData must run first. The notification is never grouped
 * and carries no bitmap.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

public class SendUpdateProgramNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendUpdateProgramNotification.class);

    public static final String NAME = "SendUpdateProgramNotification";

    private long mProgramId;
    private String mProgramName;
    private String mProgramImageUrl;

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.PROGRAM;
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
        // strings[1] = title
        // strings[2] = program id
        // strings[3] = program name
        // strings[4] = program image url
        mMessage = strings[0];
        mTitle = strings[1];
        mProgramId = HelpUtils.toLong(strings[2]);
        mProgramName = strings[3];
        mProgramImageUrl = strings[4];
    }

    @Override
    protected PendingIntent getPendingIntent() {
        ProgramPreview programPreview = new ProgramPreview();
        programPreview.id = mProgramId;
        programPreview.name = mProgramName;

        // TextUtils.isEmpty is true for both null and "", so in either case no image list is set
        // here; otherwise the preview gets a one-element list holding the URL labelled
        // MEDIUM_WIDE.
        if (!TextUtils.isEmpty(mProgramImageUrl)) {
            Image image = new Image();
            image.url = mProgramImageUrl;
            image.label = ImageLabel.MEDIUM_WIDE;
            programPreview.images = new ArrayList<>();
            programPreview.images.add(image);
        }

        // The preview is bundled for a pending intent built on the main activity, and
        // ProgramForm.createBundle gets -1 in the slot where SendUserNotification passes its
        // notification id.
        return getPendingIntentBasedOnMainActivity(-1,
                -1,
                2,
                2,
                ProgramForm.createBundle(programPreview, -1));
    }

    @Override
    boolean acceptGrouping() {
        return false;
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        // Returns null whatever bitmap is passed in.
        return null;
    }

}
