/*
 * Shows the mentions of a sticky header, one row per item of the base adapter's data, for any
 * CustomMentionable subtype. Binding writes the mention's original full name and shows the close
 * view only for closable mentions. It attaches two click handlers that pass the same bound mention
 * to the listener's open or close. The listener is read and cast only when a click happens, so it
 * must implement ItemStaticHeaderListMentionListener. A null listener makes clicks do nothing, and
 * clearing the holder detaches both handlers.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.mention.CustomMentionable;

/**
 * Mentions of a sticky header, each shown with its name and, when it can be closed, a close icon.
 * A click on the mention opens it, a click on the icon closes it.
 */
public class ItemStaticHeaderListMentionAdapter<T extends CustomMentionable> extends HFRecyclerViewAdapter<T, ItemStaticHeaderListMentionAdapter.ViewHolder> {

    /**
     * Callbacks for the two tap targets of a row: the whole row and its close view.
     */
    public interface ItemStaticHeaderListMentionListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void open(CustomMentionable mentionable);

        void close(CustomMentionable mentionable);
    }

    public ItemStaticHeaderListMentionAdapter(long uniqueId, Context context) {
        super(uniqueId, context);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_static_header_mention_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final T mention = getData().get(position);
        holder.mTitleTextView.setText(mention.getOriginalFullName());
        // GONE rather than INVISIBLE, so a mention that can't be closed leaves no empty space for
        // the icon.
        holder.mCloseView.setVisibility(mention.isClosable() ? View.VISIBLE : View.GONE);
        // The mention is captured when the row is bound, so a click reports the item shown at that
        // moment.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemStaticHeaderListMentionListener) getListener()).open(mention);
            }
        });
        // The close view has its own click listener, so it takes the tap itself and the row's open
        // handler does not run for it.
        holder.mCloseView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemStaticHeaderListMentionListener) getListener()).close(mention);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        AppCompatTextView mTitleTextView;
        View mCloseView;

        ViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mCloseView = v.findViewById(R.id.close);
        }

        @Override
        public void onClearHolder(Context context) {
            // Both handlers are removed so a recycled holder keeps no lambda that points at the
            // previous mention.
            itemView.setOnClickListener(null);
            mCloseView.setOnClickListener(null);
        }
    }
}
