/*
 * Shows each subscription's name in a row whose selected state follows the selection position kept
 * by the base adapter. A click moves the selection to that row, redraws the previously selected
 * row, then passes the subscription to the listener.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.purchase.Subscription;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Premium subscriptions offered for a product; a click selects one.
 */
public class ItemPremiumSubscriptionAdapter extends HFRecyclerViewAdapter<Subscription, ItemPremiumSubscriptionAdapter.ViewHolder> {

    public interface Listener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void onSelectSubscription(Subscription subscription);
    }

    public ItemPremiumSubscriptionAdapter(long uniqueId, Context context, ArrayList<Subscription> subscriptions, Listener listener) {
        super(uniqueId, context, true);
        setData(subscriptions);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium_subscription_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final Subscription subscription = getData().get(position);
        holder.mTitleTextView.setText(subscription.name);
        // Reapplied on every bind so a recycled view can't keep another row's selected state.
        holder.itemView.setSelected(position == getCurrentItemSelectionPosition());
        holder.itemView.setOnClickListener(v -> {
            setItemSelection(position, true);
            // -1 means nothing was selected before. A header shifts adapter positions by one, so
            // with a header a previous selection at data position 2 is redrawn at position 3.
            if (mPreviousItemSelectedPosition != -1 && mPreviousItemSelectedPosition != position) {
                notifyItemChanged(mPreviousItemSelectedPosition + (hasHeaderView() ? 1 : 0));
            }
            // The listener is optional; without it only the selection changes.
            if (getListener() != null) {
                ((Listener) getListener()).onSelectSubscription(subscription);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
        }

        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
        }
    }
}
