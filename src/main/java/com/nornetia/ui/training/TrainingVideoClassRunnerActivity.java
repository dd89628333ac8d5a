/*
 * Receives a workout preview as a marshalled byte array in its intent, picks a stream or recording
 * address from its video class, and plays it in a VideoView with standard media controls.
 * createBundle and newInstance build the launch intent. onCreate unmarshals the workout, wires the
 * close action, then chooses the URL, closing with a tip message when there is none. A player
 * error hands the same URL to the browser and closes the screen. The playback position is saved
 * across recreation and applied once the player is prepared, and playback pauses with the
 * activity.
 */
package com.nornetia.ui.training;

import static com.nornetia.util.LogUtils.LOGE;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.VideoClass;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

import org.joda.time.DateTime;

/**
 * Plays the video class of a workout full screen: the live stream when the class is live and has
 * started, its recording otherwise. A video the player cannot read opens in the browser.
 */
public class TrainingVideoClassRunnerActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(TrainingVideoClassRunnerActivity.class);

    private static final String BUNDLE_KEY_WORKOUT = "workout";
    private static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";
    private static final String BUNDLE_KEY_POSITION = "position";

    private VideoView mVideoView;
    private WorkoutPreview mWorkout;

    public static Bundle createBundle(WorkoutPreview workout, long userTargetId) {
        Bundle bundle = new Bundle();
        // A full workout is kept as its preview, which holds the video class.
        bundle.putByteArray(BUNDLE_KEY_WORKOUT, ParcelableUtils.marshall(new WorkoutPreview(workout)));
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), TrainingVideoClassRunnerActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_training_video_class_runner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the extras built by createBundle; mWorkout is read here for the title and later
        // by the error listener.
        mWorkout = ParcelableUtils.unmarshall(getIntent().getByteArrayExtra(BUNDLE_KEY_WORKOUT), WorkoutPreview.CREATOR);
        addBackActionToolbar(R.drawable.ic_close_white_tb, v -> exit());
        setTitle(mWorkout.getName());

        mVideoView = findViewById(R.id.video_class_player);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        final String url = getVideoUrl(mWorkout.videoClass);
        // Null or empty covers both a missing video class and a class with no usable address; the
        // return keeps the listeners and player from being set up after exit.
        if (TextUtils.isEmpty(url)) {
            showTipMessage(getString(R.string.video_class_unavailable));
            exit();
            return;
        }
        // Returning true marks the error as handled, so VideoView does not also show its own error
        // dialog.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            LOGE(TAG, "Video class not playable #" + mWorkout.id + " (" + what + ")");
            HelpUtils.openUrl(this, url);
            exit();
            return true;
        });
        mVideoView.setVideoURI(Uri.parse(url));
        // Zero on a first launch, otherwise the value stored by onSaveInstanceState; the lambda
        // captures it and seeks there each time the player is prepared.
        int position = (savedInstanceState != null) ? savedInstanceState.getInt(BUNDLE_KEY_POSITION, 0) : 0;
        mVideoView.setOnPreparedListener(mp -> {
            mVideoView.seekTo(position);
            mVideoView.start();
        });
    }

    /**
     * The live stream once the live class has begun, the recording otherwise.
     */
    private String getVideoUrl(VideoClass videoClass) {
        // Example: a live class with a live URL and a start ten minutes ahead returns the
        // recording URL, and the same class returns the live URL once that time has passed; a null
        // start time counts as already started.
        if (videoClass == null) {
            return null;
        }
        if (videoClass.isLive && !TextUtils.isEmpty(videoClass.liveUrl)
                && (videoClass.liveDateTime == null || !videoClass.liveDateTime.isAfter(DateTime.now()))) {
            return videoClass.liveUrl;
        }
        return videoClass.url;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mVideoView is assigned in onCreate before the early exit, so it is never null here, even
        // on the no-URL path.
        outState.putInt(BUNDLE_KEY_POSITION, mVideoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        mVideoView.pause();
        super.onPause();
    }
}
