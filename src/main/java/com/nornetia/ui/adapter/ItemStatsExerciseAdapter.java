/*
 * Lists the user's statistics for each exercise, one ExerciseStats per row, with the data and the
 * listener set in the constructor. Binding writes the name, loads the small wide image, and fills
 * two optional texts from the nested stats: the formatted weight and a reps count. A text with
 * nothing to show is hidden. The picture and the rest of the row are separate click targets.
 * ItemStatsMuscleAdapter reuses this ViewHolder and the same layout for its rows.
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

import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.statistic.ExerciseStats;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Statistics of the exercises of the user: picture and name of the exercise, the weight lifted and
 * the reps done over the period. The picture shows the exercise, the row its statistics chart.
 */
public class ItemStatsExerciseAdapter extends HFRecyclerViewAdapter<ExerciseStats, ItemStatsExerciseAdapter.ViewHolder> {

    /**
     * The picture opens the exercise itself, and the row opens its statistics.
     */
    public interface ItemStatsExerciseListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void onShowExercise(ExercisePreview exercise);

        void onShowStatsClick(ExerciseStats exerciseStats);
    }

    /**
     * The given list becomes the adapter's data; the listener is cast to ItemStatsExerciseListener
     * each time a click happens.
     */
    public ItemStatsExerciseAdapter(long uniqueId, Context context, ArrayList<ExerciseStats> stats, ItemStatsExerciseListener listener) {
        super(uniqueId, context);
        setData(stats);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stats_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final ExerciseStats exerciseStats = getData().get(position);
        holder.mTitleTextView.setText(exerciseStats.name);
        GlideUtils.loadImage(getContext(), UIUtils.getSmallWideImageUrl(exerciseStats.images), R.drawable.default_background_small, holder.mImageView);
        // The weight is formatted only when stats exist and the weight is non-empty. Otherwise it
        // stays null, e.g. stats == null gives weight == null, and the value view is hidden below.
        String weight = exerciseStats.stats != null && !TextUtils.isEmpty(exerciseStats.stats.weight) ?
                WeightUnits.toString(exerciseStats.stats.weight, true, false) : null;
        // The reps count goes into the lists_nb_reps format string. A missing stats object or an
        // empty nbRep gives null, which hides the subtitle.
        String reps = exerciseStats.stats != null && !TextUtils.isEmpty(exerciseStats.stats.nbRep) ?
                getContext().getString(R.string.lists_nb_reps, exerciseStats.stats.nbRep) : null;
        holder.mValueTextView.setText(weight);
        // The visibility is set on every bind, so a recycled row that showed a weight before is
        // hidden again when this item has none.
        holder.mValueTextView.setVisibility(TextUtils.isEmpty(weight) ? View.GONE : View.VISIBLE);
        holder.mSubTitleTextView.setText(reps);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(reps) ? View.GONE : View.VISIBLE);
        // onShowExercise accepts the ExerciseStats directly, because it is passed where an
        // ExercisePreview is expected.
        holder.mImageView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemStatsExerciseListener) getListener()).onShowExercise(exerciseStats);
            }
        });
        // A tap anywhere outside the picture asks for the statistics of this exercise.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemStatsExerciseListener) getListener()).onShowStatsClick(exerciseStats);
            }
        });
    }

    /**
     * Shared with ItemStatsMuscleAdapter; the fields are public so that adapter can bind them.
     */
    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatImageView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatTextView mValueTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mValueTextView = v.findViewById(R.id.value);
        }

        @Override
        public void onClearHolder(Context context) {
            // Both listeners that binding sets are detached here.
            itemView.setOnClickListener(null);
            mImageView.setOnClickListener(null);
        }
    }
}
