/*
 * Turns the news feed post screen into one that shares a training. createBundle builds the
 * parent's bundle and adds the training id, name and optional description. onCreate reads these
 * back, and createPublishJob passes the stored id to the publish job.
 */
package com.nornetia.ui.training;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.ui.newsfeed.NewsFeedPostActivity;

import java.util.ArrayList;

/**
 * News feed post sharing a training: the post is published with the training attached, the
 * message prefilled with the training's description when there is one.
 */
public class TrainingPostActivity extends NewsFeedPostActivity {

    private static final String BUNDLE_KEY_TRAINING_ID = "training_id";
    private static final String BUNDLE_KEY_TRAINING_NAME = "training_name";
    private static final String BUNDLE_KEY_TRAINING_DESCRIPTION = "training_description";

    private String mTrainingId;

    public static Bundle createBundle(String trainingId, String trainingName) {
        return createBundle(trainingId, trainingName, null);
    }

    public static Bundle createBundle(String trainingId, String trainingName, String description) {
        // Starts from the parent's own bundle so its keys are present; the training keys are added
        // on top of it.
        Bundle bundle = NewsFeedPostActivity.createBundle(null, true, false, -1L);
        bundle.putString(BUNDLE_KEY_TRAINING_ID, trainingId);
        bundle.putString(BUNDLE_KEY_TRAINING_NAME, trainingName);
        bundle.putString(BUNDLE_KEY_TRAINING_DESCRIPTION, description);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        // Built on the application context, so an intent can be made without an activity at hand.
        Intent intent = new Intent(MyApplication.getInstance(), TrainingPostActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Kept in a field because createPublishJob needs the id later.
        mTrainingId = args.getString(BUNDLE_KEY_TRAINING_ID);
        setTitle(getString(R.string.share_training_title));
        setSubtitle(args.getString(BUNDLE_KEY_TRAINING_NAME));

        String description = args.getString(BUNDLE_KEY_TRAINING_DESCRIPTION);
        // The description is set only on a first creation, so a recreation does not overwrite the
        // message with it.
        if (savedInstanceState == null && !TextUtils.isEmpty(description)) {
            mMessageEditText.setText(description);
        }
    }

    @Override
    protected NewsFeedJob createPublishJob(String message, Emoji emoji, ArrayList<PhotoEditor> pictures) {
        // Publishes the post with the training id read in onCreate.
        return NewsFeedJob.publishTrainingPost(message, emoji, pictures, mTrainingId);
    }
}
