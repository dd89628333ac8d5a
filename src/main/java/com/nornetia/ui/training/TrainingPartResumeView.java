/*
 * Fills a vertical summary from a TrainingPart. refreshResume writes the state line and shows the
 * duration only when its integer value is positive. For a WOD it also rebuilds the score rows from
 * scratch on each call. All clicks go to the one listener set through
 * setOnTrainingResumePartListener: the whole view reports onClickResume, the ranking button
 * onClickRanking, and a score row with a video or notes onClickScoreItem. Each click is dropped
 * while no listener is set, so the listener can be set before or after the first refresh.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartScore;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Summary of a done part, shown above its content: its state and duration and, for a WOD, the
 * scores (each opening its video or notes), with access to the score editing and to the
 * leaderboard.
 */
public class TrainingPartResumeView extends LinearLayoutCompat {

    /**
     * Receiver of this view's clicks; a callback runs only if this is the listener set when the
     * click happens.
     */
    public interface OnTrainingResumePartListener {

        void onClickResume();

        void onClickRanking();

        void onClickScoreItem(TrainingPartScore score);
    }

    private AppCompatTextView mStateTextView;
    private AppCompatTextView mDurationTextView;
    private ViewGroup mScoresLayout;
    private View mRankingButton;
    private OnTrainingResumePartListener mListener;

    public TrainingPartResumeView(Context context) {
        super(context);
        init(context);
    }

    public TrainingPartResumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrainingPartResumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by every constructor: the layout must be inflated before the lookups below, and the
     * lookups before the click listeners that use them.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        // Passing true for attachToRoot makes the inflated views children of this view, so
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.training_part_resume_view, this, true);
        mStateTextView = findViewById(R.id.part_resume_state);
        mDurationTextView = findViewById(R.id.part_resume_duration);
        mScoresLayout = findViewById(R.id.part_resume_scores);
        mRankingButton = findViewById(R.id.part_resume_ranking);

        // A click anywhere on the view, outside a child with its own listener, reports
        // onClickResume.
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickResume();
            }
        });
        mRankingButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickRanking();
            }
        });
    }

    public void setOnTrainingResumePartListener(OnTrainingResumePartListener listener) {
        mListener = listener;
    }

    /**
     * Can be called again for the same view; each call first clears the scores and hides the
     * ranking button, so a non-WOD part shown after a WOD keeps no old rows or button.
     */
    public void refreshResume(TrainingPart part, TrainingPartFragment.TrainingPartMode mode) {
        UIUtils.setTrainingState(getContext(), part.getState(), part.startedAt, mStateTextView, false);

        int duration = HelpUtils.toInt(part.duration);
        // Example: a value of 0 or less clears the text and hides the line, while 90 shows it
        // formatted by TimeUnits.secondsToTrainingDuration.
        mDurationTextView.setText(duration > 0 ? TimeUnits.secondsToTrainingDuration(duration, false) : null);
        mDurationTextView.setVisibility(duration > 0 ? VISIBLE : GONE);

        mScoresLayout.removeAllViews();
        mRankingButton.setVisibility(GONE);
        if (part instanceof TrainingPartWod) {
            TrainingPartWod wod = (TrainingPartWod) part;
            ArrayList<TrainingPartScore> scores = wod.getScores();
            if (scores != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (final TrainingPartScore score : scores) {
                    // Inflated with attachToRoot false so it takes layout params from
                    // mScoresLayout without being attached; it is added explicitly once it is set
                    // up.
                    AppCompatTextView scoreView = (AppCompatTextView) inflater.inflate(R.layout.item_training_part_resume_score, mScoresLayout, false);
                    scoreView.setText(score.formattedScore);
                    // Only a score with a video or notes has something to open.
                    if (!TextUtils.isEmpty(score.video) || !TextUtils.isEmpty(score.notes)) {
                        // The lambda keeps this row's own score, so each row reports the score it
                        // shows.
                        scoreView.setOnClickListener(v -> {
                            if (mListener != null) {
                                mListener.onClickScoreItem(score);
                            }
                        });
                    }
                    mScoresLayout.addView(scoreView);
                }
            }
            // The leaderboard is only offered once the part is no longer being edited.
            mRankingButton.setVisibility(wod.hasLeaderBoard && wod.getLeaderBoard() != null
                    && mode != TrainingPartFragment.TrainingPartMode.FORCE_EDIT_MODE ? VISIBLE : GONE);
        }
    }
}
