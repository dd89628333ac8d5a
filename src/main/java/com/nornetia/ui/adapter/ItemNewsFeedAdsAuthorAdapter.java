/*
 * Base carousel adapter for authors suggested in the news feed: each card shows the thumbnail,
 * placeholder and full name that the Author type supplies. A card click goes to showAuthor, which
 * each subclass routes to its own method of the news feed listener. The listener is kept in its
 * own field rather than through setListener. The constructor sets no data.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Carousel of authors suggested in the news feed (athletes, clubs): avatar and name; a click
 * shows the author's profile, the last card leads to the whole suggestion list.
 */
public abstract class ItemNewsFeedAdsAuthorAdapter<T extends Author> extends HFRecyclerViewAdapter<T, ItemNewsFeedAdsAuthorAdapter.ViewHolder> {

    /**
     * Shared with subclasses so showAuthor can reach the profile methods; when it is null, card
     * clicks do nothing.
     */
    protected final ItemNewsFeedAdapter.ItemNewsFeedListener mNewsFeedListener;

    protected ItemNewsFeedAdsAuthorAdapter(long uniqueId, Context context, ItemNewsFeedAdapter.ItemNewsFeedListener listener) {
        super(uniqueId, context);
        mNewsFeedListener = listener;
    }

    /**
     * Shows the profile of the author.
     */
    protected abstract void showAuthor(T author);

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newsfeed_ads_author_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final T author = getData().get(position);
        // Image url, placeholder and name all come from Author, so one binding serves every author
        // type.
        GlideUtils.loadImage(getContext(), author.getThumbnailImageUrl(), author.getThumbnailPlaceHolderResId(), holder.mAvatar);
        holder.mNameTextView.setText(author.getAuthorFullName());
        holder.itemView.setOnClickListener(v -> {
            // The null check is done here, so a subclass's showAuthor can use mNewsFeedListener
            // without checking it.
            if (mNewsFeedListener != null) {
                showAuthor(author);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mAvatar;
        public AppCompatTextView mNameTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mNameTextView = v.findViewById(R.id.name);
        }

        /**
         * Only the card click listener was attached, so it is the only one detached.
         */
        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
        }
    }
}
