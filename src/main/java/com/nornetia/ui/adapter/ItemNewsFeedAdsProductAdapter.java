/*
 * Binds products suggested in a news feed carousel: a medium wide image, the name, and the maker,
 * which is hidden when empty. A card click opens the product through showProductProfil of the news
 * feed listener, kept in its own field and checked for null at click time. The constructor sets no
 * data. The holder releases only the card listener when cleared.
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
import com.nornetia.model.nutrition.ProductPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

/**
 * Carousel of products suggested in the news feed: picture, name and maker; a click shows the
 * product.
 */
public class ItemNewsFeedAdsProductAdapter extends HFRecyclerViewAdapter<ProductPreview, ItemNewsFeedAdsProductAdapter.ViewHolder> {

    /**
     * May be null; then card clicks are ignored.
     */
    private final ItemNewsFeedAdapter.ItemNewsFeedListener mNewsFeedListener;

    public ItemNewsFeedAdsProductAdapter(long uniqueId, Context context, ItemNewsFeedAdapter.ItemNewsFeedListener listener) {
        super(uniqueId, context);
        mNewsFeedListener = listener;
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newsfeed_ads_product_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final ProductPreview product = getData().get(position);
        // Uses the medium wide size of the product images, with the small default background.
        GlideUtils.loadImage(getContext(), UIUtils.getMediumWideImageUrl(product.images), R.drawable.default_background_small, holder.mImageView);
        holder.mNameTextView.setText(product.name);
        holder.mManufacturerTextView.setText(product.manufacturer);
        // Visibility is set on every bind, so a recycled card without a maker does not keep the
        // previous card's maker line.
        holder.mManufacturerTextView.setVisibility(TextUtils.isEmpty(product.manufacturer) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (mNewsFeedListener != null) {
                mNewsFeedListener.showProductProfil(product);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatImageView mImageView;
        public AppCompatTextView mNameTextView;
        public AppCompatTextView mManufacturerTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mNameTextView = v.findViewById(R.id.name);
            mManufacturerTextView = v.findViewById(R.id.subtitle);
        }

        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
        }
    }
}
