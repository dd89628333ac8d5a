/*
 * Turns a new-content push into a notification that opens a workout, program or nutrition plan,
 * chosen by the content type string. getGenericType and createContentBundle test the same three
 * constants in the same order, so the generic screen and its bundle always match. Any other type
 * makes both return null, and the base helper then puts no screen above the main activity. The
 * picture url is downloaded for the large icon, while the content image url only goes into the
 * preview.
 */
package com.nornetia.service.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * A coach gave the user a new content (a workout, a program or a nutrition plan): opens it.
 */
public class SendNewContentCustomerNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendNewContentCustomerNotification.class);

    public static final String NAME = "SendNewContentCustomerNotification";

    /**
     * Compared with equals, so the pushed type must match these strings exactly, case included.
     */
    private static final String TYPE_WORKOUT = "workout";
    private static final String TYPE_PROGRAM = "program";
    private static final String TYPE_NUTRITION_PLAN = "nutrition_plan";

    private String mContentType;
    private long mContentId;
    private String mContentName;
    private String mContentImageUrl;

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
        // strings[2] = content type: "workout", "program" or "nutrition_plan"
        // strings[3] = picture url
        // strings[4] = content id
        // strings[5] = content name
        // strings[6] = content image url
        // strings[7] = notification id
        mTitle = strings[0];
        mMessage = strings[1];
        mContentType = strings[2];
        mBitmapUrl = strings[3];
        mContentId = HelpUtils.toLong(strings[4]);
        mContentName = strings[5];
        mContentImageUrl = strings[6];
        mNotificationId = HelpUtils.toLong(strings[7]);
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        // equals is called on the constant, so a null content type falls through to null instead
        // of throwing.
        if (TYPE_WORKOUT.equals(mContentType)) {
            return GenericActivity.GenericType.WORKOUT;
        } else if (TYPE_PROGRAM.equals(mContentType)) {
            return GenericActivity.GenericType.PROGRAM;
        } else if (TYPE_NUTRITION_PLAN.equals(mContentType)) {
            return GenericActivity.GenericType.NUTRITION_PLAN;
        }
        return null;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        // A null bundle for an unknown type is accepted here; the base helper then opens the main
        // activity alone.
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2, createContentBundle());
    }

    private Bundle createContentBundle() {
        if (TYPE_WORKOUT.equals(mContentType)) {
            WorkoutPreview workout = new WorkoutPreview();
            workout.id = mContentId;
            workout.name = mContentName;
            workout.images = getImages();
            return WorkoutForm.createBundle(workout, mNotificationId, -1);
        } else if (TYPE_PROGRAM.equals(mContentType)) {
            ProgramPreview program = new ProgramPreview();
            program.id = mContentId;
            program.name = mContentName;
            program.images = getImages();
            return ProgramForm.createBundle(program, mNotificationId, -1);
        } else if (TYPE_NUTRITION_PLAN.equals(mContentType)) {
            NutritionPlanPreview nutritionPlan = new NutritionPlanPreview();
            nutritionPlan.id = mContentId;
            nutritionPlan.name = mContentName;
            nutritionPlan.images = getImages();
            return NutritionPlanForm.createBundle(nutritionPlan, mNotificationId);
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when no image url was sent, so the preview's images
     * stay null. A url yields a new one-element list labelled MEDIUM_WIDE.
     */
    private ArrayList<Image> getImages() {
        if (TextUtils.isEmpty(mContentImageUrl)) {
            return null;
        }
        Image image = new Image();
        image.url = mContentImageUrl;
        image.label = ImageLabel.MEDIUM_WIDE;
        ArrayList<Image> images = new ArrayList<>();
        images.add(image);
        return images;
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
