/*
 * Binds ExercisePreview items into alternative exercise cards and hides the content of premium
 * items. An item counts as premium unless full access, the unlock flag or a remote feature flag
 * says otherwise. A premium card shows a numbered title, no image and no video icon. Card and
 * image taps go to the listener, which shows the item or plays its video.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

public class ItemAlternativeExerciseAdapter extends ItemAlternativeItemBaseAdapter<ExercisePreview> {

    /**
     * The setter does not notify, so rows already shown change only when they are next bound.
     */
    private boolean mIsAlternativesUnlocked = false;

    public ItemAlternativeExerciseAdapter(long uniqueId, ItemAlternativeExerciseListener listener, Context context) {
        super(uniqueId, true, true, UIUtils.getDpAsPixels(58), listener, context);
    }

    public void setIsAlternativesUnlocked(boolean isAlternativesUnlocked) {
        mIsAlternativesUnlocked = isAlternativesUnlocked;
    }

    @Override
    public void onBindDataItemViewHolder(AlternativeViewHolder holder, int position) {
        ExercisePreview exercise = getData().get(position);

        // With full access false, not unlocked and the flag off, the item is premium, so position
        // 0 is titled with exercise number 1.
        boolean isPremiumItem = !(HelpUtils.isFullAccessItem()
                                  || mIsAlternativesUnlocked
                                  || RemoteSetup.getSetup().getBooleanParam("FEATURE_WITHOUT_PREMIUM_ALTERNATIVES_EXERCISES_ENABLED"));
        holder.mSubTitleTextView.setVisibility(View.GONE);
        holder.mIconLayout.setVisibility(View.GONE);

        holder.mCardView.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().showItem(exercise);
            }
        });
        // An image tap plays the video when the exercise can play one, and otherwise opens the
        // item like a card tap.
        holder.mImageLayout.setOnClickListener(v -> {
            if (getListener() != null) {
                if (exercise.canPlayVideo()) {
                    getListener().playItemVideo(exercise);
                } else {
                    getListener().showItem(exercise);
                }
            }
        });
        holder.mImageView.enableYoutubeIcon(exercise.canPlayVideo() && !isPremiumItem);
        holder.mImageView.setImageSrc(isPremiumItem ? null :
                        UIUtils.getSmallWideImageUrl(exercise.images),
                R.drawable.default_background_small, false);
        holder.mTitleTextView.setText(isPremiumItem ? getContext().getString(R.string.exercise_number, position + 1) : exercise.name);

        setLockInfo(holder, isPremiumItem);
    }

    public interface ItemAlternativeExerciseListener extends ItemAlternativeListener<ExercisePreview> {

    }
}
