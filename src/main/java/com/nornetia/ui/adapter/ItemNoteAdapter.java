/*
 * Binds each NotePreview into a row inflated from item_note_view, with the list held by the
 * HFRecyclerViewAdapter base and set in the constructor. Every bind sets every view: title style,
 * subtitle, avatar and star. A recycled row therefore keeps nothing from its previous note. The
 * row registers no listeners, which is why its holder has nothing to clear.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.note.NotePreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Notes received: author avatar, title (bold while unread), author name and date, and a star for
 * the favorite ones. The list handles the clicks.
 */
public class ItemNoteAdapter extends HFRecyclerViewAdapter<NotePreview, ItemNoteAdapter.ViewHolder> {

    public ItemNoteAdapter(long uniqueId, Context context, ArrayList<NotePreview> notes) {
        super(uniqueId, context);
        setData(notes);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        NotePreview note = getData().get(position);
        holder.mTitleTextView.setText(note.title);
        // The typeface is set on every bind, in both directions, since a recycled row may still be
        // bold from an unread note.
        holder.mTitleTextView.setTypeface(null, note.read ? Typeface.NORMAL : Typeface.BOLD);
        // Subtitle cases: author and date give the name, an em dash and the formatted date; only
        // one of them gives that one alone; neither gives null, and the subtitle is empty.
        String subTitle = note.author != null ? note.author.getAuthorFullName() : null;
        if (note.date != null) {
            String date = TimeUnits.dateToDDMMMM(note.date);
            subTitle = subTitle != null ? subTitle + " \u2014 " + date : date;
        }
        holder.mSubTitleTextView.setText(subTitle);
        // Without an author the avatar gets a fixed drawable, so a recycled row never keeps
        // showing the previous author's picture.
        if (note.author != null) {
            GlideUtils.loadImage(getContext(), note.author.getThumbnailImageUrl(), note.author.getThumbnailPlaceHolderResId(), holder.mAvatar);
        } else {
            holder.mAvatar.setImageResource(R.drawable.default_background_thumbnail);
        }
        // GONE takes no layout space, unlike INVISIBLE.
        holder.mFavoriteView.setVisibility(note.favorite ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mAvatar;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public View mFavoriteView;

        ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mFavoriteView = v.findViewById(R.id.favorite);
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }
}
