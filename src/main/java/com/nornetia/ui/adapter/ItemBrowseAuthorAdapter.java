/*
 * Shows authors as circular avatar thumbnails only, with no listener or text. The constructor
 * takes no data, so rows appear once data is set through the base adapter.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemBrowseAuthorAdapter extends HFRecyclerViewAdapter<Author, ItemBrowseAuthorAdapter.ViewHolder> {

    public ItemBrowseAuthorAdapter(long adapterId, Context context) {
        super(adapterId, context);
    }

    @Override
    public ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_author_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindDataItemViewHolder(ViewHolder viewHolder, int position) {
        final Author author = getData().get(position);
        // The placeholder drawable comes from the author itself, so it can differ per author.
        GlideUtils.loadImage(getContext(), author.getThumbnailImageUrl(), author.getThumbnailPlaceHolderResId(), viewHolder.mAvatar);
    }

    /**
     * Holds only the circular avatar view from the author layout.
     */
    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mAvatar;

        ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }


}
