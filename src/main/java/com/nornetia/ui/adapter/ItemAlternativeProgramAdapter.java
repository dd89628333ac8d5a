package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.util.UIUtils;

/**
 * Phases of a program: the locked phases show the lock.
 */
public class ItemAlternativeProgramAdapter extends ItemAlternativeItemBaseAdapter<ProgramPreview> {

    /**
     * @param withImage  cards with the program picture
     * @param imageWidth width of the picture in pixels, the default one when -1
     */
    public ItemAlternativeProgramAdapter(long uniqueId, boolean withImage, int imageWidth,
                                         ItemAlternativeProgramListener listener, Context context) {
        // Program cards never get the video icon. Whether they have a picture, and how wide, is
        // chosen by the caller.
        super(uniqueId, withImage, false, imageWidth, listener, context);
    }

    @Override
    protected void onBindDataItemViewHolder(AlternativeViewHolder holder, int position) {
        ProgramPreview program = getData().get(position);
        // Phases have no subtitle and no icon. Both are reset here because holders are recycled.
        holder.mSubTitleTextView.setVisibility(View.GONE);
        holder.mIconLayout.setVisibility(View.GONE);
        holder.mTitleTextView.setText(program.getName());
        holder.mImageView.setImageSrc(UIUtils.getSmallWideImageUrl(program.getImages()), R.drawable.default_background_small, false);
        // Only the card is clickable. This bind sets no listener on the picture.
        holder.mCardView.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().showItem(program);
            }
        });
        // The lock follows program.locked, not the user's premium access as it does for workouts.
        setLockInfo(holder, program.locked);
    }

    public interface ItemAlternativeProgramListener extends ItemAlternativeListener<ProgramPreview> {

        /**
         * With this default, a listener for program phases only has to implement showItem.
         */
        @Override
        default void playItemVideo(ProgramPreview item) {
            // Program phases have no video
        }
    }
}
