/*
 * Binds the badges of a profile to the rows of a horizontal slice. The base adapter supplies the
 * data list and the context, and each row inflates a circular picture and a name. Binding asks
 * UIUtils for the thumbnail URL among the badge's images, hands it to the image helper with a
 * default drawable, and then writes the name. No click listener is set on these rows, so a
 * recycled holder has nothing to release.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.Badge;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Badges of a profile, in its horizontal slice: picture and name. The slice handles the clicks.
 */
public class ItemSliceBadgeAdapter extends HFRecyclerViewAdapter<Badge, ItemSliceBadgeAdapter.ViewHolder> {

    public ItemSliceBadgeAdapter(long uniqueId, Context context) {
        super(uniqueId, context);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slice_badge_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        Badge badge = getData().get(position);
        // The helper receives the context, the thumbnail URL picked from badge.images, the default
        // thumbnail drawable and the circular view as its target.
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(badge.images), R.drawable.default_background_thumbnail, holder.mImageView);
        holder.mNameTextView.setText(badge.name);
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mImageView;
        public AppCompatTextView mNameTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mImageView = v.findViewById(R.id.image);
            mNameTextView = v.findViewById(R.id.name);
        }

        /**
         * Left empty because binding attaches no listener to this holder, so there is nothing to
         * detach on recycle.
         */
        @Override
        public void onClearHolder(Context context) {
        }
    }
}
