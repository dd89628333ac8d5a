/*
 * Builds the diary card for body measurements: a picture, a title and an optional caption, where a
 * tap anywhere on the card goes to the listener. The class holds only the layout id and the
 * holder; the holder looks its views up once and fills them from an ItemMeasurements item on each
 * bind.
 */
package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.ItemMeasurements;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.UIUtils;

/**
 * Card of the diary inviting the user to enter body measurements.
 */
public class ItemMeasurementsAdapter {

    /**
     * Private so the class is never instantiated; only its static members are used.
     */
    private ItemMeasurementsAdapter() {
    }

    public static int getLayoutResId() {
        return R.layout.item_generic_measurements_view;
    }

    public static class ViewHolder extends BaseItemGenericRecyclerViewHolder {

        public AppCompatImageView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mCaptionTextView;

        /**
         * The base holder gets a single column and the given ratio.
         */
        public ViewHolder(@NonNull View v, float ratio, Context context) {
            super(v, 1, ratio);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mCaptionTextView = v.findViewById(R.id.subtitle);
        }

        @Override
        public void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder, GenericItem item, int position,
                                             boolean isEmbedded, BaseRecyclerViewAdapter.ItemBaseListener listener,
                                             Context context) {
            // The cast requires the bound item to be an ItemMeasurements; any other GenericItem
            // throws ClassCastException.
            ItemMeasurements measurements = (ItemMeasurements) item;
            mTitleTextView.setText(measurements.title);
            mCaptionTextView.setText(measurements.caption);
            // An empty or null caption hides the line with GONE, so no blank space is left under
            // the title.
            mCaptionTextView.setVisibility(TextUtils.isEmpty(measurements.caption) ? View.GONE : View.VISIBLE);
            GlideUtils.loadImage(context, UIUtils.getMediumWideImageUrl(measurements.image), R.drawable.default_background_small, mImageView);
            // The click is wired only when the listener is an ItemGenericListener; otherwise null
            // is set, which also removes a lambda left by an earlier binding of this recycled
            // view. The lambda reports null as the parameter, along with the position of this
            // binding.
            itemView.setOnClickListener(listener instanceof ItemGenericSectionAdapter.ItemGenericListener ?
                    v -> ((ItemGenericSectionAdapter.ItemGenericListener) listener).onClickItem(item, null, position) : null);
        }
    }
}
