/*
 * Shows each body-photo set as a row: its date, its weight when one is recorded, and its images
 * side by side in equal widths. Each image reports its own click together with the row position,
 * and the row itself reports onClickItem. The overflow menu is offered only to the owner outside
 * compare mode. setCompareModeEnabled rebinds every row so the check mark takes the overflow's
 * place. The check's selected state mirrors GallerySet.isSelected, which this adapter reads but
 * never changes.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.user.GalleryImage;
import com.nornetia.model.user.GallerySet;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Sets of body photos of the user: date, weight and the photos side by side. The owner has the
 * overflow menu of each set. In compare mode the sets can be selected.
 */
public class ItemGallerySetAdapter extends HFRecyclerViewAdapter<GallerySet, ItemGallerySetAdapter.ViewHolder> {

    public interface ItemGallerySetListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showImage(int position, GalleryImage galleryImage);

        void onClickItem(int position);

        void onClickOverflow(int position);
    }

    /**
     * Fixed at construction; with false the overflow is never shown, whatever the mode.
     */
    private final boolean mIsOwner;
    /**
     * Read on each bind, so changing it needs a full rebind, which setCompareModeEnabled triggers.
     */
    private boolean mIsCompareModeEnabled;

    public ItemGallerySetAdapter(long uniqueId, Context context, ArrayList<GallerySet> sets, boolean isOwner,
                                 ItemGallerySetListener listener) {
        super(uniqueId, context);
        mIsOwner = isOwner;
        setData(sets);
        setListener(listener);
    }

    public void setCompareModeEnabled(boolean compareModeEnabled) {
        mIsCompareModeEnabled = compareModeEnabled;
        // Every row must be rebound because both the overflow and the check visibility depend on
        // the mode.
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_set_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final GallerySet set = getData().get(position);
        // Read once per bind and captured by the click lambdas, so each row keeps the listener
        // that was set when it was bound.
        final ItemGallerySetListener listener = (ItemGallerySetListener) getListener();

        holder.mTitleTextView.setText(set.date);
        // An empty or missing weight gives null, which hides the subtitle; otherwise the text
        // comes from WeightUnits.
        String weight = !TextUtils.isEmpty(set.weight) ? WeightUnits.toString(set.weight, true, false) : null;
        holder.mSubTitleTextView.setText(weight);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(weight) ? View.GONE : View.VISIBLE);
        // The overflow shows only for the owner when not comparing; in compare mode the check view
        // below is shown instead.
        holder.mOverflowView.setVisibility(mIsOwner && !mIsCompareModeEnabled ? View.VISIBLE : View.GONE);
        holder.mOverflowView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickOverflow(position);
            }
        });
        holder.mCheckView.setVisibility(mIsCompareModeEnabled ? View.VISIBLE : View.GONE);
        holder.mCheckView.setSelected(set.isSelected);

        // Holders are recycled, so the image views of a previous set are dropped before this set's
        // images are added; without this a row would keep the old images as well.
        holder.mImagesLayout.removeAllViews();
        if (set.images != null) {
            for (final GalleryImage galleryImage : set.images) {
                AppCompatImageView imageView = new AppCompatImageView(getContext());
                // Width 0 with weight 1 shares the row equally: with 3 images each gets a third of
                // the width, less its 2 dp end margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F);
                params.setMarginEnd(UIUtils.getDpAsPixels(2));
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // An image without its media object passes a null url, along with the default
                // small background.
                GlideUtils.loadImage(getContext(), galleryImage.image != null ? galleryImage.image.url : null, R.drawable.default_background_small, imageView);
                imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        // galleryImage is captured per view, so each image reports itself together
                        // with its set's position.
                        listener.showImage(position, galleryImage);
                    }
                });
                holder.mImagesLayout.addView(imageView);
            }
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickItem(position);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public LinearLayout mImagesLayout;
        public View mOverflowView;
        public View mCheckView;

        ViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mImagesLayout = v.findViewById(R.id.images_layout);
            mOverflowView = v.findViewById(R.id.overflow);
            mCheckView = v.findViewById(R.id.check);
        }

        /**
         * Detaches the row and overflow listeners and drops the image views, with their listeners,
         * so a cleared holder keeps nothing of the old set.
         */
        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
            mOverflowView.setOnClickListener(null);
            mImagesLayout.removeAllViews();
        }
    }
}
