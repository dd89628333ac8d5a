package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.ContentState;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingParts;
import com.nornetia.ui.adapter.ItemPartsFormAdapter;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.util.HelpUtils;

import java.util.ArrayList;

/**
 * Slice of the parts of a training or workout, with their exercises.
 */
public class SlicePartsWorkoutList extends SliceView {

    private final RecyclerView mListView;
    private ItemPartsFormAdapter mAdapter;

    public SlicePartsWorkoutList(Context context) {
        this(context, null);
    }

    public SlicePartsWorkoutList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = findViewById(R.id.slice_list);
        mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mListView.addItemDecoration(new DividerItemDecoration(context));
        // With nested scrolling off, the list scrolls with the page that holds the slice instead
        // of on its own.
        mListView.setNestedScrollingEnabled(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_list_view;
    }

    /**
     * Shows the parts.
     *
     * @param trainingState   state of the training, null for a workout
     * @param isCrossTraining parts of a cross training
     * @param isWorkout       parts of a workout
     * @return false when there is no part to show
     */
    public boolean setExercises(TrainingParts trainingParts, ContentState trainingState, boolean isCrossTraining,
                                boolean isWorkout, ItemPartsFormAdapter.ItemTrainingListener listener) {
        // Null parts become an empty list, so the adapter always gets a list and the return value
        // reflects it.
        ArrayList<TrainingPart> parts = trainingParts != null && trainingParts.parts != null ? trainingParts.parts : new ArrayList<>();
        // A new adapter replaces the previous one on each call, and updateExercise works on the
        // latest parts.
        mAdapter = new ItemPartsFormAdapter(HelpUtils.generateUniqueInteger(), getContext(), parts, trainingState,
                isCrossTraining, isWorkout, listener);
        mListView.setAdapter(mAdapter);
        return !parts.isEmpty();
    }

    /**
     * The exercise changed (favorite, video...): the parts holding it show the new one.
     */
    public void updateExercise(ExercisePreview exercise) {
        // Nothing to update before setExercises or without an exercise.
        if (mAdapter == null || mAdapter.getData() == null || exercise == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            TrainingPart part = mAdapter.getData().get(i);
            ArrayList<ExercisePreview> exercises = part.getExercises();
            boolean changed = false;
            if (exercises != null) {
                for (int j = 0; j < exercises.size(); j++) {
                    // Every occurrence in a part is replaced, not only the first, since a part can
                    // hold the same exercise more than once.
                    if (exercises.get(j).id == exercise.id) {
                        exercises.set(j, exercise);
                        changed = true;
                    }
                }
            }
            if (changed) {
                // A header view shifts the adapter positions by one. For example, part 2 is
                // redrawn at position 3 when there is a header.
                mAdapter.notifyItemChanged(i + (mAdapter.hasHeaderView() ? 1 : 0));
            }
        }
    }
}
