/*
 * Shows a vertical list of sections. Each row has an optional title, a button to open the whole
 * section and a nested horizontal list of the section's items. Each row's holder creates its own
 * ItemGenericSectionAdapter once, with the listener current at that time. Each bind only replaces
 * that adapter's data with a copy of the section's items. Taps on the cards reach the same
 * listener, because ItemSectionListener extends ItemGenericListener.
 */
package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.Section;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.HSpacesItemDecoration;
import com.nornetia.util.HelpUtils;

import java.util.ArrayList;

/**
 * Vertical list of sections: each shows its name, a button to see the whole section when it has
 * an url, and its items as a horizontal list of generic cards.
 */
public class ItemSectionAdapter extends HFRecyclerViewAdapter<Section, ItemSectionAdapter.ViewHolder> {

    /**
     * Width in dp of the next card left showing at the edge of each horizontal list;
     * ItemGenericSectionAdapter sizes its cards from it.
     */
    private static final int NEXT_ITEM_VISIBLE_WIDTH_DP = 34;

    public interface ItemSectionListener extends ItemGenericSectionAdapter.ItemGenericListener {

        void onClickSectionButton(Section section);
    }

    public ItemSectionAdapter(long uniqueId, ArrayList<Section> sections, ItemSectionListener listener, Context context) {
        super(uniqueId, context);
        setData(sections);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_view, parent, false);
        // The stored listener is cast to ItemSectionListener and given to the holder's nested
        // adapter. A holder keeps the listener it was created with, even if setListener is called
        // later.
        return new ViewHolder(v, (ItemSectionListener) getListener(), getContext());
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final Section section = getData().get(position);
        holder.mTitleTextView.setText(section.name);
        holder.mTitleTextView.setVisibility(TextUtils.isEmpty(section.name) ? View.GONE : View.VISIBLE);
        // The button shows only when the section has a url and a listener is set.
        holder.mButton.setVisibility(!TextUtils.isEmpty(section.url) && getListener() != null ? View.VISIBLE : View.GONE);
        // The listener is checked again at tap time, since it may have changed after binding.
        holder.mButton.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemSectionListener) getListener()).onClickSectionButton(section);
            }
        });
        // A new list is built on each bind. A section with null items yields an empty list, so the
        // nested adapter never gets null, and a recycled row drops the previous section's cards.
        ArrayList<GenericItem> items = new ArrayList<>();
        if (section.items != null) {
            items.addAll(section.items);
        }
        holder.mItemsAdapter.setData(items);
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mButton;
        public RecyclerView mListView;
        public ItemGenericSectionAdapter mItemsAdapter;

        ViewHolder(@NonNull View v, ItemSectionListener listener, Context context) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mButton = v.findViewById(R.id.button);
            mListView = v.findViewById(R.id.data_list);
            // Horizontal and not reversed, so cards run from the start edge.
            mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // Spacing between cards comes from a dimension resource, rounded to whole pixels.
            mListView.addItemDecoration(new HSpacesItemDecoration(Math.round(context.getResources().getDimension(R.dimen.abstract_items_horizontal_spacing))));
            // Each row gets a new unique id for its nested adapter.
            mItemsAdapter = new ItemGenericSectionAdapter(HelpUtils.generateUniqueInteger(), NEXT_ITEM_VISIBLE_WIDTH_DP, listener, context);
            mListView.setAdapter(mItemsAdapter);
        }

        @Override
        public void onClearHolder(Context context) {
            // Only the button's lambda is removed; the nested adapter keeps its cards until the
            // next bind replaces them.
            mButton.setOnClickListener(null);
        }
    }
}
