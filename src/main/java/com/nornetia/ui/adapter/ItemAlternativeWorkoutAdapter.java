/*
 * Binds WorkoutPreview rows onto the shared alternative card with a 58dp picture and a name. A
 * premium workout is locked unless the user has full access. A tap on the card calls showItem; a
 * tap on the picture calls playItemVideo.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

/**
 * Similar workouts: picture and name; the premium ones are locked for the users without access.
 */
public class ItemAlternativeWorkoutAdapter extends ItemAlternativeItemBaseAdapter<WorkoutPreview> {

    public ItemAlternativeWorkoutAdapter(long uniqueId, ItemAlternativeWorkoutListener listener, Context context) {
        // The adapter is built with video enabled, so the icon is not turned off when the holder
        // is created.
        super(uniqueId, true, true, UIUtils.getDpAsPixels(58), listener, context);
    }

    @Override
    protected void onBindDataItemViewHolder(AlternativeViewHolder holder, int position) {
        WorkoutPreview workout = getData().get(position);
        // Example: a premium workout for a user with full access gives false, so no lock. A
        // premium workout without full access is dimmed and shows the lock.
        boolean isPremiumItem = workout.isPremium() && !HelpUtils.isFullAccessItem();
        holder.mSubTitleTextView.setVisibility(View.GONE);
        holder.mIconLayout.setVisibility(View.GONE);
        holder.mTitleTextView.setText(workout.getName());
        // Each bind hides the video icon again, so no workout row shows it.
        holder.mImageView.enableYoutubeIcon(false);
        holder.mImageView.setImageSrc(UIUtils.getSmallWideImageUrl(workout.images), R.drawable.default_background_small, false);
        holder.mCardView.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().showItem(workout);
            }
        });
        // Unlike the card, the picture asks the listener to play the video.
        holder.mImageLayout.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().playItemVideo(workout);
            }
        });
        setLockInfo(holder, isPremiumItem);
    }

    public interface ItemAlternativeWorkoutListener extends ItemAlternativeListener<WorkoutPreview> {
    }
}
