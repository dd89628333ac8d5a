/*
 * Rows of one calendar day's list. The constructor stores the listener, and each bind hooks two
 * clicks to it: the whole row calls showItem and the update-date button calls updateDate, both
 * with the row's position. The holder's clear hook removes both click handlers again. The binding
 * here sets no text.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

/**
 * Contents of one calendar day, listed in the day dialog: a click on a row shows the content, the
 * update button moves it to another date. Subclasses fill the title and state of each row.
 */
public class ItemCalendarDayAdapter<T extends Parcelable> extends HFRecyclerViewAdapter<T, ItemCalendarDayAdapter.ViewHolder> {

    public interface ItemCalendarDayListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showItem(int itemDayPosition);

        void updateDate(int itemDayPosition);
    }

    /**
     * Kept for subclasses; no code in this class reads them.
     */
    protected final boolean mIsUserLogged;
    protected final long mUserTargetId;

    public ItemCalendarDayAdapter(long id, ItemCalendarDayListener listener, boolean isUserLogged, long userTargetId, Context context) {
        super(id, context);
        mIsUserLogged = isUserLogged;
        mUserTargetId = userTargetId;
        // The listener is stored as a base listener and cast back to ItemCalendarDayListener at
        // click time, so only that type may be passed.
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_day_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindDataItemViewHolder(ViewHolder holder, int position) {
        // The lambda keeps the position given to this bind, so a click reports the position the
        // row had when it was last bound. The null check runs at click time, so a listener removed
        // later turns clicks into no-ops.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemCalendarDayListener) getListener()).showItem(position);
            }
        });
        // Same pattern as the row click, but routed to updateDate so the button does not also open
        // the content.
        holder.mUpdateDateButton.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemCalendarDayListener) getListener()).updateDate(position);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mStateTextView;
        public View mUpdateDateButton;

        ViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
            mStateTextView = v.findViewById(R.id.state);
            mUpdateDateButton = v.findViewById(R.id.update_date_button);
        }

        @Override
        public void onClearHolder(Context context) {
            // Dropping both handlers stops a recycled holder from keeping lambdas that point at
            // this adapter.
            itemView.setOnClickListener(null);
            mUpdateDateButton.setOnClickListener(null);
        }
    }
}
