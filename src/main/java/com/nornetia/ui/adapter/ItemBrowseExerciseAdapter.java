/*
 * Binds ExercisePreview rows in an HFRecyclerViewAdapter. The Action given at construction decides
 * whether a check box or a button is shown and which listener method it calls. Runner mode
 * replaces the caption with the reps and weight. Selection is written into each ExercisePreview
 * with setSelected, so it lives in the data list rather than in the holders.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * List of exercises: picture (a click plays the video when there is one), name and the action of
 * the list: none, add one, add several (check box), or replace.
 */
public class ItemBrowseExerciseAdapter extends HFRecyclerViewAdapter<ExercisePreview, ItemBrowseExerciseAdapter.ViewHolder> {

    public enum Action {
        NONE,
        ADD,
        ADD_MULTIPLE,
        REPLACE
    }

    public interface ItemBrowseExerciseListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showExercise(ExercisePreview exercise);

        void replaceExercise(ExercisePreview exercise);

        void addExercise(ExercisePreview exercise);

        void playExerciseVideo(ExercisePreview exercise);
    }

    private final Action mAction;
    private final boolean mIsRunner;
    /**
     * -1 keeps the layout's own left padding. The value is read only when a holder is created, so
     * it must be set before rows are created.
     */
    private int mPaddingLeft = -1;

    public ItemBrowseExerciseAdapter(long uniqueId, Context context, ArrayList<ExercisePreview> exercises,
                                     ItemBrowseExerciseListener listener, Action action) {
        // This constructor leaves runner mode off.
        this(uniqueId, context, exercises, listener, action, false);
    }

    /**
     * @param isRunner rows of the training runner, which show the exercise instructions (reps,
     *                 weight) under the name
     */
    public ItemBrowseExerciseAdapter(long uniqueId, Context context, ArrayList<ExercisePreview> exercises,
                                     ItemBrowseExerciseListener listener, Action action, boolean isRunner) {
        super(uniqueId, context);
        // A null action becomes NONE, since a switch on a null enum throws NullPointerException.
        mAction = action != null ? action : Action.NONE;
        mIsRunner = isRunner;
        setData(exercises);
        setListener(listener);
    }

    public void setPaddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_exercise_view, parent, false);
        if (mPaddingLeft >= 0) {
            v.setPadding(mPaddingLeft, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        }
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final ExercisePreview exercise = getData().get(position);
        // The listener may be null; each handler checks it before use.
        final ItemBrowseExerciseListener listener = (ItemBrowseExerciseListener) getListener();

        holder.mTitleTextView.setText(exercise.name);
        // In runner mode the subtitle joins the reps and weight infos; otherwise it is the
        // caption.
        String subTitle = mIsRunner ? joinInfo(exercise.infoReps, exercise.infoWeight) : exercise.caption;
        holder.mSubTitleTextView.setText(subTitle);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        GlideUtils.loadImage(getContext(), UIUtils.getSmallWideImageUrl(exercise.images), R.drawable.default_background_small, holder.mImageView);
        holder.mVideoIcon.setVisibility(exercise.canPlayVideo() ? View.VISIBLE : View.GONE);
        // The lock shows when HelpUtils does not report the exercise as a full-access item.
        holder.mLockView.setVisibility(!HelpUtils.isFullAccessItem(null, exercise.isPremium) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.showExercise(exercise);
            }
        });
        holder.mImageView.setOnClickListener(v -> {
            if (listener != null) {
                // Without a playable video, a tap on the picture opens the exercise instead.
                if (exercise.canPlayVideo()) {
                    listener.playExerciseVideo(exercise);
                } else {
                    listener.showExercise(exercise);
                }
            }
        });

        // The old listener is removed before setChecked. Otherwise restoring the state of a
        // recycled row would fire the previous row's listener and call addExercise for the wrong
        // exercise.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setVisibility(mAction == Action.ADD_MULTIPLE ? View.VISIBLE : View.GONE);
        holder.mActionButton.setVisibility(mAction == Action.ADD || mAction == Action.REPLACE ? View.VISIBLE : View.GONE);
        switch (mAction) {
            case ADD_MULTIPLE:
                holder.mCheckBox.setChecked(exercise.isSelected());
                // addExercise is called on both check and uncheck. The listener can tell which by
                // reading isSelected, which is set first.
                holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    exercise.setSelected(isChecked);
                    if (listener != null) {
                        listener.addExercise(exercise);
                    }
                });
                break;
            case ADD:
                holder.mActionButton.setText(R.string.lists_add);
                holder.mActionButton.setOnClickListener(v -> {
                    // ADD and REPLACE mark the exercise selected before the listener is called.
                    exercise.setSelected(true);
                    if (listener != null) {
                        listener.addExercise(exercise);
                    }
                });
                break;
            case REPLACE:
                holder.mActionButton.setText(R.string.lists_replace);
                holder.mActionButton.setOnClickListener(v -> {
                    exercise.setSelected(true);
                    if (listener != null) {
                        listener.replaceExercise(exercise);
                    }
                });
                break;
            default:
                // NONE hides the button and drops its handler.
                holder.mActionButton.setOnClickListener(null);
                break;
        }
    }

    /**
     * If first is empty, second is returned as is, even when it is empty too. If both are set they
     * are joined with a dash, so "3x10" and "20kg" give "3x10 — 20kg".
     */
    private static String joinInfo(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + " \u2014 " + second;
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatImageView mImageView;
        public View mVideoIcon;
        public View mLockView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatCheckBox mCheckBox;
        public AppCompatTextView mActionButton;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mVideoIcon = v.findViewById(R.id.youtube_icon);
            mLockView = v.findViewById(R.id.lock);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mCheckBox = v.findViewById(R.id.checkbox);
            mActionButton = v.findViewById(R.id.action_button);
        }

        /**
         * All four handlers are dropped, so a cleared holder keeps no reference to a bound
         * exercise or the listener.
         */
        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
            mImageView.setOnClickListener(null);
            mCheckBox.setOnCheckedChangeListener(null);
            mActionButton.setOnClickListener(null);
        }
    }
}
