/*
 * Binds FoodPreview rows onto the shared alternative card with a 58dp picture and a name and
 * brand. The video icon is disabled at creation, and no row is ever locked.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.util.UIUtils;

/**
 * Similar foods: picture, name and brand.
 */
public class ItemAlternativeFoodAdapter extends ItemAlternativeItemBaseAdapter<FoodPreview> {

    public ItemAlternativeFoodAdapter(long uniqueId, ItemAlternativeFoodListener listener, Context context) {
        // Cards have a picture and no video, and the width is 58dp converted to pixels.
        super(uniqueId, true, false, UIUtils.getDpAsPixels(58), listener, context);
    }

    @Override
    protected void onBindDataItemViewHolder(AlternativeViewHolder holder, int position) {
        FoodPreview food = getData().get(position);
        holder.mIconLayout.setVisibility(View.GONE);
        holder.mTitleTextView.setText(food.name);
        holder.mSubTitleTextView.setText(food.brand);
        // The brand line is hidden when the food has no brand.
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(food.brand) ? View.GONE : View.VISIBLE);
        holder.mImageView.setImageSrc(UIUtils.getSmallWideImageUrl(food.images), R.drawable.default_background_small, false);
        holder.mCardView.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().showItem(food);
            }
        });
        // A tap on the picture also opens the food; playItemVideo is never called.
        holder.mImageLayout.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().showItem(food);
            }
        });
        // A food is never shown as premium. The call still hides the lock and sets the card fully
        // opaque.
        setLockInfo(holder, false);
    }

    public interface ItemAlternativeFoodListener extends ItemAlternativeListener<FoodPreview> {
    }
}
