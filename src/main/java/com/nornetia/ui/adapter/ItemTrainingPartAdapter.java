/*
 * Shows the exercises of a training part, wrapped as ExerciseListItem, and implements
 * advrecyclerview's DraggableItemAdapter. The mode set through setMode decides whether rows show a
 * drag handle and an overflow menu, and whether drags and drops are accepted; the adapter starts
 * read-only. Row taps open the exercise, and a picture tap plays its video when it has one. The
 * adapter never reorders its own data: onMoveItem forwards to the listener's moveExercise, and
 * drag start and finish toggle setDragExercise on the listener.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.nornetia.R;
import com.nornetia.model.BaseModel;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.ui.training.TrainingPartFragment.TrainingPartMode;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Exercises of a bodybuilding training part: picture (a click plays the video), name and caption.
 * While the part is edited, each exercise has its overflow menu and a handle to drag it to
 * another place (advrecyclerview drag and drop); the listener moves it in the list.
 */
public class ItemTrainingPartAdapter extends HFRecyclerViewAdapter<ItemTrainingPartAdapter.ExerciseListItem, ItemTrainingPartAdapter.ViewHolder>
        implements DraggableItemAdapter<ItemTrainingPartAdapter.ViewHolder> {

    /**
     * Callbacks for the row taps and for the drag and drop steps; every call is guarded by a null
     * check on the listener.
     */
    public interface ItemPartExerciseListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showOverflowMenu(View view, int position, ExercisePreview exercisePreview);

        void showExercise(ExercisePreview exercisePreview, boolean playVideoIfAvailable);

        void playExerciseVideo(ExercisePreview exercisePreview);

        void setDragExercise(boolean isDragging);

        void moveExercise(int fromPosition, int toPosition);
    }

    /**
     * One exercise of the part.
     */
    public static class ExerciseListItem extends BaseModel {
        /**
         * Set once in the constructor; binding reads every shown field from it.
         */
        public ExercisePreview mExercise;

        ExerciseListItem(ExercisePreview exercise) {
            mExercise = exercise;
        }

        /**
         * Fills the list with the exercises of the part, in their order.
         */
        public static void builder(TrainingPart trainingPart, ArrayList<ExerciseListItem> items) {
            // The list is cleared first, so it holds only this part's exercises. A null part, or a
            // part with no exercise list, leaves it empty.
            items.clear();
            ArrayList<ExercisePreview> exercises = trainingPart != null ? trainingPart.getExercises() : null;
            if (exercises != null) {
                for (ExercisePreview exercise : exercises) {
                    // One wrapper per exercise, in the order getExercises returns them.
                    items.add(new ExerciseListItem(exercise));
                }
            }
        }
    }

    /**
     * Read-only until setMode is called, so the handles and overflow menus stay hidden.
     */
    private TrainingPartMode mMode = TrainingPartMode.READ_ONLY_MODE;

    public ItemTrainingPartAdapter(long uniqueId, Context context, ItemPartExerciseListener listener) {
        super(uniqueId, context);
        setData(new ArrayList<>());
        setListener(listener);
    }

    /**
     * No refresh is started here; rows already bound keep their handle visibility until they are
     * bound again.
     */
    public void setMode(TrainingPartMode mode) {
        mMode = mode;
    }

    /**
     * Only EDIT_MODE and FORCE_EDIT_MODE count as editable; every other mode is read-only.
     */
    private boolean isEditable() {
        return mMode == TrainingPartMode.EDIT_MODE || mMode == TrainingPartMode.FORCE_EDIT_MODE;
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_training_part_exercise_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final ExercisePreview exercise = getData().get(position).mExercise;
        // The listener is read once per bind and captured by the lambdas, so these rows do not see
        // a listener set later until they are rebound.
        final ItemPartExerciseListener listener = (ItemPartExerciseListener) getListener();
        holder.mTitleTextView.setText(exercise.name);
        holder.mSubTitleTextView.setText(exercise.caption);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(exercise.caption) ? View.GONE : View.VISIBLE);
        GlideUtils.loadImage(getContext(), UIUtils.getSmallWideImageUrl(exercise.images), R.drawable.default_background_small, holder.mImageView);
        holder.mVideoIcon.setVisibility(exercise.canPlayVideo() ? View.VISIBLE : View.GONE);
        // The handle and the overflow menu follow the same edit check.
        holder.mDragHandle.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        holder.mOverflowView.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        // The overflow callback receives the tapped view together with the position and exercise
        // bound here.
        holder.mOverflowView.setOnClickListener(v -> {
            if (listener != null) {
                listener.showOverflowMenu(v, position, exercise);
            }
        });
        // The picture plays the video when canPlayVideo is true, and otherwise opens the exercise
        // with playVideoIfAvailable set to false.
        holder.mImageView.setOnClickListener(v -> {
            if (listener != null) {
                if (exercise.canPlayVideo()) {
                    listener.playExerciseVideo(exercise);
                } else {
                    listener.showExercise(exercise, false);
                }
            }
        });
        // A tap elsewhere on the row opens the exercise without asking for the video.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.showExercise(exercise, false);
            }
        });
    }

    // ---- Drag and drop

    @Override
    public boolean onCheckCanStartDrag(@NonNull ViewHolder holder, int position, int x, int y) {
        // No drag when the part is read-only or the handle is not visible, whatever the touch
        // point.
        if (!isEditable() || holder.mDragHandle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only the handle starts a drag: x and y are relative to the row
        View handle = holder.mDragHandle;
        // The handle's offsets are relative to its direct parent, so the loop adds each ancestor's
        // offset until it reaches the row. E.g. a handle at left 10 in a container at left 300
        // gives left 310.
        int left = handle.getLeft();
        int top = handle.getTop();
        for (View parent = (View) handle.getParent(); parent != null && parent != holder.itemView; parent = (View) parent.getParent()) {
            left += parent.getLeft();
            top += parent.getTop();
        }
        // Bounds are inclusive. With left 310 and width 48, touches at x 310 through 358 start a
        // drag, if y also falls inside.
        return x >= left && x <= left + handle.getWidth() && y >= top && y <= top + handle.getHeight();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull ViewHolder holder, int position) {
        // Any place in the list
        return null;
    }

    /**
     * Equal positions are ignored, e.g. a row dropped back at position 3 makes no call. The
     * adapter leaves getData() untouched, so the order changes only through the listener.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The listener moves the exercise in the list and saves the new order
        if (fromPosition != toPosition && getListener() != null) {
            ((ItemPartExerciseListener) getListener()).moveExercise(fromPosition, toPosition);
        }
    }

    /**
     * Any drop position is accepted while editable. If the mode stops being editable during a
     * drag, every drop is refused.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return isEditable();
    }

    /**
     * Tells the listener a drag is under way; the matching call with false comes when the drag
     * finishes.
     */
    @Override
    public void onItemDragStarted(int position) {
        if (getListener() != null) {
            ((ItemPartExerciseListener) getListener()).setDragExercise(true);
        }
    }

    /**
     * Called whether the drop succeeded or not, so the listener always gets a false after the
     * true.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        if (getListener() != null) {
            ((ItemPartExerciseListener) getListener()).setDragExercise(false);
        }
    }

    public static class ViewHolder extends BaseRecyclerViewHolder implements DraggableItemViewHolder {

        /**
         * Holds the flags advrecyclerview sets on this holder; the three methods below read and
         * write it.
         */
        private final DraggableItemState mDragState = new DraggableItemState();
        public AppCompatImageView mImageView;
        public View mVideoIcon;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public View mOverflowView;
        public View mDragHandle;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mVideoIcon = v.findViewById(R.id.youtube_icon);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mOverflowView = v.findViewById(R.id.overflow);
            mDragHandle = v.findViewById(R.id.drag_handle);
        }

        @Override
        public void setDragStateFlags(int flags) {
            mDragState.setFlags(flags);
        }

        @Override
        public int getDragStateFlags() {
            return mDragState.getFlags();
        }

        @NonNull
        @Override
        public DraggableItemState getDragState() {
            return mDragState;
        }

        @Override
        public void onClearHolder(Context context) {
            // Clears the three listeners that binding sets; the drag handle has none of its own.
            itemView.setOnClickListener(null);
            mImageView.setOnClickListener(null);
            mOverflowView.setOnClickListener(null);
        }
    }
}
