/*
 * Emoji choices for a post. Each bind takes an Emoji from the data and shows its code in the emoji
 * view and its message in the title view. No click handlers are set, so the holder has nothing to
 * clear.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Moods a post can carry: the emoji and its message. The list handles the clicks.
 */
public class ItemEmojiAdapter extends HFRecyclerViewAdapter<Emoji, ItemEmojiAdapter.ViewHolder> {

    public ItemEmojiAdapter(long uniqueId, Context context, ArrayList<Emoji> emojis) {
        super(uniqueId, context);
        setData(emojis);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        Emoji emoji = getData().get(position);
        // The code is shown as text without conversion, so it has to hold the characters to
        // display.
        holder.mEmojiTextView.setText(emoji.code);
        holder.mMessageTextView.setText(emoji.message);
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mEmojiTextView;
        public AppCompatTextView mMessageTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mEmojiTextView = v.findViewById(R.id.emoji);
            // The message goes into the layout's title view.
            mMessageTextView = v.findViewById(R.id.title);
        }

        /**
         * Empty because the rows set no listeners.
         */
        @Override
        public void onClearHolder(Context context) {
        }
    }
}
