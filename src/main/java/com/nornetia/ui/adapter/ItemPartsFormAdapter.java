/*
 * Renders each TrainingPart as a row with a title, a description, a done check, one inflated
 * sub-row per exercise and a leaderboard button. Three values fixed in the constructor steer
 * binding. mIsCrossTraining picks the title and may move the part name into the description.
 * mIsWorkout and mTrainingState decide the done check, and mIsWorkout is also passed on with the
 * leaderboard data. All clicks go to the ItemTrainingListener cast from the base listener at bind
 * time, and the holder drops its handlers and exercise rows when cleared.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.ContentState;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingLeaderBoardResume;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Parts of a training or workout, in its form: name and description of each part, its exercises
 * (a click on an exercise picture plays its video) and, for a WOD with a leaderboard, the
 * leaderboard button. A click on a part opens it.
 */
public class ItemPartsFormAdapter extends HFRecyclerViewAdapter<TrainingPart, ItemPartsFormAdapter.ViewHolder> {

    public interface ItemTrainingListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showPart(String id, int position);

        void playExerciseVideo(ExercisePreview exercise);

        void showLeaderboard(TrainingLeaderBoardResume model);
    }

    private final ContentState mTrainingState;
    private final boolean mIsCrossTraining;
    private final boolean mIsWorkout;

    /**
     * @param trainingState   state of the training, null for a workout
     * @param isCrossTraining parts of a cross training (warm up, strength, WOD, cool down)
     * @param isWorkout       parts of a workout, not of a user's training
     */
    public ItemPartsFormAdapter(long uniqueId, Context context, ArrayList<TrainingPart> parts, ContentState trainingState,
                                boolean isCrossTraining, boolean isWorkout, ItemTrainingListener listener) {
        super(uniqueId, context);
        mTrainingState = trainingState;
        mIsCrossTraining = isCrossTraining;
        mIsWorkout = isWorkout;
        setData(parts);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_part_form_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final TrainingPart part = getData().get(position);
        // Captured once per bind and used by every click handler below; a null listener turns each
        // click into a no-op.
        final ItemTrainingListener listener = (ItemTrainingListener) getListener();

        // Cross-training rows are titled by the part type, other rows by the part's own name.
        holder.mTitleTextView.setText(mIsCrossTraining ? part.typeToString() : part.getName());
        String description = part.getDescription(false);
        // Example: if typeToString gives "WOD", the name is "Fran" and the description is
        // "21-15-9", the title is "WOD" and the description "Fran\n21-15-9". A name equal to the
        // type label is not repeated, and with no description the name stands alone.
        if (mIsCrossTraining && !TextUtils.isEmpty(part.getName()) && !part.getName().equals(part.typeToString())) {
            description = TextUtils.isEmpty(description) ? part.getName() : part.getName() + "\n" + description;
        }
        holder.mDescriptionTextView.setText(description);
        holder.mDescriptionTextView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        // The state of each part only matters for a user's training
        holder.mDoneView.setVisibility(!mIsWorkout && mTrainingState != null && part.getState() == ContentState.FINISHED ? View.VISIBLE : View.GONE);

        // A recycled holder may still hold another part's exercise rows, so they are removed
        // before this part's rows are added.
        holder.mExercisesLayout.removeAllViews();
        ArrayList<ExercisePreview> exercises = part.getExercises();
        if (exercises != null) {
            for (final ExercisePreview exercise : exercises) {
                // Inflated without attaching, so the addView below appends each row exactly once,
                // in list order.
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_part_form_exercise_view, holder.mExercisesLayout, false);
                AppCompatImageView imageView = row.findViewById(R.id.image);
                AppCompatTextView nameTextView = row.findViewById(R.id.title);
                row.findViewById(R.id.youtube_icon).setVisibility(exercise.canPlayVideo() ? View.VISIBLE : View.GONE);
                nameTextView.setText(exercise.name);
                GlideUtils.loadImage(getContext(), UIUtils.getSmallWideImageUrl(exercise.images), R.drawable.default_background_small, imageView);
                // A playable exercise opens its video. Otherwise the picture acts like a click on
                // the part, with the same id and position.
                imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        if (exercise.canPlayVideo()) {
                            listener.playExerciseVideo(exercise);
                        } else {
                            listener.showPart(part.getId(), position);
                        }
                    }
                });
                holder.mExercisesLayout.addView(row);
            }
        }
        // With no exercises, whether the list is null or empty, the layout is hidden.
        holder.mExercisesLayout.setVisibility(holder.mExercisesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // wod is non-null only for a TrainingPartWod with hasLeaderBoard set and a non-null
        // leaderboard; otherwise the button is hidden.
        final TrainingPartWod wod = part instanceof TrainingPartWod && ((TrainingPartWod) part).hasLeaderBoard
                && ((TrainingPartWod) part).leaderboard != null ? (TrainingPartWod) part : null;
        holder.mLeaderboardButton.setVisibility(wod != null ? View.VISIBLE : View.GONE);
        // The handler is set even when the button is hidden, so it checks wod again. The resume is
        // built from the part's fields at click time.
        holder.mLeaderboardButton.setOnClickListener(v -> {
            if (listener != null && wod != null) {
                listener.showLeaderboard(new TrainingLeaderBoardResume(wod.leaderboard.getPartId(), wod.getName(), wod.score,
                        !mIsWorkout, wod.leaderboard, wod.levelType));
            }
        });

        // Uses the position captured at this bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.showPart(part.getId(), position);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mDescriptionTextView;
        public View mDoneView;
        public LinearLayout mExercisesLayout;
        public View mLeaderboardButton;

        ViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mDescriptionTextView = v.findViewById(R.id.subtitle);
            mDoneView = v.findViewById(R.id.check);
            mExercisesLayout = v.findViewById(R.id.exercises_layout);
            mLeaderboardButton = v.findViewById(R.id.leaderboard_button);
        }

        /**
         * Removing the handlers and exercise rows drops the lambdas that capture the last part and
         * listener.
         */
        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
            mLeaderboardButton.setOnClickListener(null);
            mExercisesLayout.removeAllViews();
        }
    }
}
