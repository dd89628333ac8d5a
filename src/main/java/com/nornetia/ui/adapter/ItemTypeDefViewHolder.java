/*
 * Holds the title, subtitle and check views of one type definition row and fills them in a single
 * bind call. Adapters inflate the row, call bind with the name, description and whether it is the
 * current choice, and set their own click listener on itemView, which onClearHolder removes when
 * the holder is cleared.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

/**
 * Row of a type definition (set type, WOD timer type): name, description and the check of the
 * current one.
 */
class ItemTypeDefViewHolder extends BaseRecyclerViewHolder {

    final AppCompatTextView mTitleTextView;
    final AppCompatTextView mSubTitleTextView;
    final View mCheckView;

    ItemTypeDefViewHolder(@NonNull View v) {
        super(v);
        mTitleTextView = v.findViewById(R.id.title);
        mSubTitleTextView = v.findViewById(R.id.subtitle);
        mCheckView = v.findViewById(R.id.check);
    }

    /**
     * The subtitle collapses when the description is null or empty, so a name-only row is shorter.
     * The check is INVISIBLE rather than GONE, so its space stays reserved and titles line up
     * whether or not the row is checked.
     */
    void bind(String name, String description, boolean isCurrent) {
        mTitleTextView.setText(name);
        mSubTitleTextView.setText(description);
        mSubTitleTextView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        mCheckView.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClearHolder(Context context) {
        itemView.setOnClickListener(null);
    }
}
