/*
 * Keeps a horizontal RecyclerView of mentions whose data list, returned by the adapter, is edited
 * in place by every add, remove and clear. After each change, refreshData rebinds the adapter,
 * swaps between the list and the default title, and scrolls to the newest mention. Closing a
 * mention in the adapter goes through a wrapper that removes it here first and then tells the
 * owner's listener. Mentions are matched by identity or by getId.
 */
package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.ui.adapter.ItemStaticHeaderListMentionAdapter;
import com.nornetia.ui.widget.mention.CustomMentionable;

import java.util.ArrayList;

/**
 * Sticky header listing the selected items (filters, exercises, booking types) as closable
 * mentions. With no mention the default title shows instead; the optional button opens the
 * selection.
 */
public class HeaderListMentionsView<T extends CustomMentionable> extends LinearLayout {

    private final AppCompatTextView mDefaultTitleTextView;
    private final View mButton;
    private final RecyclerView mListView;
    private final ItemStaticHeaderListMentionAdapter<T> mAdapter;

    public HeaderListMentionsView(Context context) {
        super(context);
        setId(R.id.sticky_header_mentions);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_mentions_view, this, true);
        mDefaultTitleTextView = findViewById(R.id.sticky_header_title);
        mButton = findViewById(R.id.sticky_header_button);
        mListView = findViewById(R.id.sticky_header_list);
        // The list is horizontal and not reversed, so newly added mentions sit at the end, where
        // refreshData scrolls.
        mListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ItemStaticHeaderListMentionAdapter<>(View.generateViewId(), context);
        // Starting from an empty list keeps getData non-null for the methods below, and the
        // refreshData call that follows then shows the default title.
        mAdapter.setData(new ArrayList<>());
        mListView.setAdapter(mAdapter);
        // The button stays hidden until setButtonListener gives it a listener.
        mButton.setVisibility(View.GONE);
        refreshData();
    }

    public void setDefaultTitle(String title) {
        mDefaultTitleTextView.setText(title);
    }

    public void setOnMentionListener(ItemStaticHeaderListMentionAdapter.ItemStaticHeaderListMentionListener listener) {
        // Wraps the owner's listener so that a close updates this header before the owner reacts;
        // open is passed on unchanged.
        mAdapter.setListener(new ItemStaticHeaderListMentionAdapter.ItemStaticHeaderListMentionListener() {
            @Override
            public void open(CustomMentionable mentionable) {
                listener.open(mentionable);
            }

            @Override
            public void close(CustomMentionable mentionable) {
                // The mention leaves the header first, then the owner unselects it
                removeMention(mentionable);
                refreshData();
                listener.close(mentionable);
            }
        });
    }

    public void setButtonListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
        // A null listener hides the button again.
        mButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces every mention by the given ones.
     */
    public void setMentions(ArrayList<T> mentions) {
        // Clears the adapter's list in place. A null argument leaves the header empty, showing the
        // default title.
        mAdapter.getData().clear();
        if (mentions != null) {
            mAdapter.getData().addAll(mentions);
        }
        refreshData();
    }

    public void setMention(T mention, boolean isSelected) {
        setMention(mention, isSelected, true);
    }

    /**
     * Adds the mention when selected (once), removes it otherwise; refreshes the view when asked.
     */
    public void setMention(T mention, boolean isSelected, boolean refresh) {
        // A null mention is ignored, even when a refresh is asked for.
        if (mention == null) {
            return;
        }
        // Adding is skipped when a mention with the same id is already there, and removing an
        // absent one does nothing, so repeated calls keep at most one entry per id.
        int index = indexOf(mention);
        if (isSelected && index == -1) {
            mAdapter.getData().add(mention);
        } else if (!isSelected && index != -1) {
            mAdapter.getData().remove(index);
        }
        // Passing false lets a caller change several mentions and refresh once at the end.
        if (refresh) {
            refreshData();
        }
    }

    public void refreshData() {
        // A full rebind, since the list may have changed at any position.
        mAdapter.notifyDataSetChanged();
        boolean isEmpty = mAdapter.getData().isEmpty();
        mListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mDefaultTitleTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (!isEmpty) {
            // Scrolls to the last entry so the most recently added mention stays in view; for
            // example, with 5 mentions it scrolls to position 4.
            mListView.scrollToPosition(mAdapter.getData().size() - 1);
        }
    }

    /**
     * Removes every mention and refreshes the view.
     */
    public void clear() {
        mAdapter.getData().clear();
        refreshData();
    }

    /**
     * Removes every mention, before the owner adds the selected ones again.
     */
    public void clearAll() {
        clear();
    }

    private void removeMention(CustomMentionable mention) {
        // First tries the exact object the adapter reported, then falls back to a match by id.
        // Only one entry is removed either way.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getData().get(i) == mention) {
                mAdapter.getData().remove(i);
                return;
            }
        }
        int index = indexOf(mention);
        if (index != -1) {
            mAdapter.getData().remove(index);
        }
    }

    private int indexOf(CustomMentionable mention) {
        ArrayList<T> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Entries with a null id never match, so a mention without an id can only be removed
            // by identity.
            if (data.get(i).getId() != null && data.get(i).getId().equals(mention.getId())) {
                return i;
            }
        }
        return -1;
    }
}
