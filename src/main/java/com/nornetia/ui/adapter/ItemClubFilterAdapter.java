/*
 * Club rows for the booking schedule, drawn by the shared ViewHolder.bind. bind loads the avatar
 * through GlideUtils, sets the full name, and shows the check mark when the author id equals the
 * selected id held by the adapter. Setting a new selected id refreshes the whole list. The coach
 * filter adapter reuses the same holder and bind.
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
import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Clubs to choose from in the booking schedule dialog: avatar and name, the current club checked.
 * The dialog handles the clicks.
 */
public class ItemClubFilterAdapter extends HFRecyclerViewAdapter<ClubPreview, ItemClubFilterAdapter.ViewHolder> {

    /**
     * Starting at -1 means no row is checked until a selection is set, unless an author actually
     * has id -1.
     */
    private long mCurrentSelectedAuthorId = -1;

    public ItemClubFilterAdapter(long uniqueId, Context context) {
        super(uniqueId, context);
    }

    public void setCurrentSelectedAuthorId(long authorId) {
        mCurrentSelectedAuthorId = authorId;
        // A full refresh is used because both the previously checked row and the newly checked one
        // must be rebound.
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_filter_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        // The ClubPreview is passed as an Author, so the same bind serves any Author subtype.
        holder.bind(getContext(), getData().get(position), mCurrentSelectedAuthorId);
    }

    /**
     * Row of an author (club or coach) that can be chosen.
     */
    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mAvatar;
        public AppCompatTextView mNameTextView;
        public View mCheckView;

        ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mNameTextView = v.findViewById(R.id.name);
            mCheckView = v.findViewById(R.id.check);
        }

        void bind(Context context, Author author, long selectedAuthorId) {
            GlideUtils.loadImage(context, author.getThumbnailImageUrl(), author.getThumbnailPlaceHolderResId(), mAvatar);
            mNameTextView.setText(author.getAuthorFullName());
            // INVISIBLE rather than GONE keeps the check's space, so names line up whether or not
            // a row is checked.
            mCheckView.setVisibility(author.id == selectedAuthorId ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Nothing to clear: these rows set no click handlers.
         */
        @Override
        public void onClearHolder(Context context) {
        }
    }
}
