/*
 * Inflates its row layout into itself and keeps the name, score and two button views. The owning
 * screen sets the click listeners, tags the row with its part, and calls refreshResume whenever
 * the part changes. Only WOD parts show a score or a ranking button; any other part shows just its
 * name.
 */
package com.nornetia.ui.training;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartWod;

/**
 * Row of a training resume for one WOD part: its name and its score, a score button and, when the
 * WOD has a leaderboard, a ranking button. The part is kept as the tag of the row.
 */
public class TrainingWodResumeButtonView extends LinearLayoutCompat {

    private AppCompatTextView mNameTextView;
    private AppCompatTextView mScoreTextView;
    private View mScoreButton;
    private View mRankingButton;

    public TrainingWodResumeButtonView(Context context) {
        super(context);
        init(context);
    }

    public TrainingWodResumeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below rely on.
        LayoutInflater.from(context).inflate(R.layout.training_wod_resume_button_view, this, true);
        mNameTextView = findViewById(R.id.wod_resume_name);
        mScoreTextView = findViewById(R.id.wod_resume_score);
        mScoreButton = findViewById(R.id.wod_resume_score_button);
        mRankingButton = findViewById(R.id.wod_resume_ranking_button);
    }

    /**
     * Overloads, and does not override, the Object version, so listeners read the part back with
     * getTag and a cast.
     */
    public void setTag(TrainingPart part) {
        super.setTag(part);
    }

    public void setScoreClickListener(View.OnClickListener listener) {
        mScoreButton.setOnClickListener(listener);
    }

    public void setRankingClickListener(View.OnClickListener listener) {
        mRankingButton.setOnClickListener(listener);
    }

    /**
     * Example: a WOD with an empty formatted score hides the score text, and one with
     * hasLeaderBoard true but a null leaderboard hides the ranking button. The else branch resets
     * both views, so a row refreshed from a WOD to another part drops the earlier score and
     * button.
     */
    public void refreshResume(TrainingPart part) {
        mNameTextView.setText(part.getName());
        if (part instanceof TrainingPartWod) {
            TrainingPartWod wod = (TrainingPartWod) part;
            String score = wod.getFormattedScore();
            mScoreTextView.setText(score);
            mScoreTextView.setVisibility(TextUtils.isEmpty(score) ? GONE : VISIBLE);
            mRankingButton.setVisibility(wod.hasLeaderBoard && wod.getLeaderBoard() != null ? VISIBLE : GONE);
        } else {
            mScoreTextView.setVisibility(GONE);
            mRankingButton.setVisibility(GONE);
        }
    }
}
