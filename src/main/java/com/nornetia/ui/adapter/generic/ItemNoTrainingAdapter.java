/*
 * Builds the diary card for a day without training: a picture, a title, an optional subtitle and
 * an optional button. Only the button reports a tap, not the card. The holder looks its views up
 * once, fills them from an ItemNoTraining item on each bind, and removes the button's click
 * listener when the holder is cleared.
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
import com.nornetia.model.generic.ItemNoTraining;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.UIUtils;

/**
 * Card of the diary shown on a day without training, with a button to add one.
 */
public class ItemNoTrainingAdapter {

    /**
     * Private so the class is never instantiated; only its static members are used.
     */
    private ItemNoTrainingAdapter() {
    }

    public static int getLayoutResId() {
        return R.layout.item_generic_no_training_view;
    }

    public static class ViewHolder extends BaseItemGenericRecyclerViewHolder {

        public AppCompatImageView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatTextView mButton;

        public ViewHolder(@NonNull View v, float ratio, Context context) {
            // The base holder gets a single column and the given ratio.
            super(v, 1, ratio);
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mButton = v.findViewById(R.id.button);
        }

        @Override
        public void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder, GenericItem item, int position,
                                             boolean isEmbedded, BaseRecyclerViewAdapter.ItemBaseListener listener,
                                             Context context) {
            // The cast requires the bound item to be an ItemNoTraining; any other GenericItem
            // throws ClassCastException.
            ItemNoTraining noTraining = (ItemNoTraining) item;
            mTitleTextView.setText(noTraining.title);
            mSubTitleTextView.setText(noTraining.subtitle);
            mSubTitleTextView.setVisibility(TextUtils.isEmpty(noTraining.subtitle) ? View.GONE : View.VISIBLE);
            mButton.setText(noTraining.button);
            // With no button text the button is hidden, so the card then offers no action at all.
            mButton.setVisibility(TextUtils.isEmpty(noTraining.button) ? View.GONE : View.VISIBLE);
            GlideUtils.loadImage(context, UIUtils.getMediumWideImageUrl(noTraining.image), R.drawable.default_background_small, mImageView);
            // Null is set when the listener is not an ItemGenericListener, which replaces any
            // lambda from an earlier binding. The lambda captures the item and position of this
            // binding and reports them with a null parameter.
            mButton.setOnClickListener(listener instanceof ItemGenericSectionAdapter.ItemGenericListener ?
                    v -> ((ItemGenericSectionAdapter.ItemGenericListener) listener).onClickItem(item, null, position) : null);
        }

        @Override
        public void onClearHolder(Context context) {
            // The base class clears its own state first. Removing the button's lambda then
            // releases the item and listener it captured.
            super.onClearHolder(context);
            mButton.setOnClickListener(null);
        }
    }
}
