/*
 * Lists statistics per muscle in the same layout and ViewHolder as ItemStatsExerciseAdapter. The
 * picture comes from a local drawable chosen by the muscle id and the gender given at
 * construction, not from a URL. The subtitle shows the muscle's share of the work as a percentage
 * instead of a reps count. No listener is set, so the rows don't react to taps.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.user.Gender;
import com.nornetia.model.statistic.MuscleStats;

import java.util.ArrayList;

/**
 * Statistics per muscle: the muscle's picture for the user's gender, its name, the weight lifted
 * and its share of the work.
 */
public class ItemStatsMuscleAdapter extends HFRecyclerViewAdapter<MuscleStats, ItemStatsExerciseAdapter.ViewHolder> {

    /**
     * Fixed at construction; every row passes it to getImageResId, so changing gender means
     * building a new adapter.
     */
    private final Gender mGender;

    public ItemStatsMuscleAdapter(long uniqueId, Context context, ArrayList<MuscleStats> stats, Gender gender) {
        super(uniqueId, context);
        mGender = gender;
        setData(stats);
    }

    @Override
    protected ItemStatsExerciseAdapter.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemStatsExerciseAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stats_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ItemStatsExerciseAdapter.ViewHolder holder, int position) {
        MuscleStats muscleStats = getData().get(position);
        holder.mTitleTextView.setText(muscleStats.name);
        // A null id maps to -1, so the positive-id check below falls back to the default
        // thumbnail, just as a muscle id without a drawing does.
        int imageResId = muscleStats.id != null ? muscleStats.id.getImageResId(mGender) : -1;
        // No picture for the muscle groups without drawing (all, unknown)
        holder.mImageView.setImageResource(imageResId > 0 ? imageResId : R.drawable.default_background_thumbnail);
        String weight = muscleStats.stats != null && !TextUtils.isEmpty(muscleStats.stats.weight) ?
                WeightUnits.toString(muscleStats.stats.weight, true, false) : null;
        // The raw distribution text gets a percent suffix, e.g. "35" becomes "35 %". No stats or
        // an empty value gives null, which hides the subtitle.
        String distribution = muscleStats.stats != null && !TextUtils.isEmpty(muscleStats.stats.distribution) ?
                muscleStats.stats.distribution + " %" : null;
        holder.mValueTextView.setText(weight);
        holder.mValueTextView.setVisibility(TextUtils.isEmpty(weight) ? View.GONE : View.VISIBLE);
        holder.mSubTitleTextView.setText(distribution);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(distribution) ? View.GONE : View.VISIBLE);
    }
}
