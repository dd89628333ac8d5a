package com.nornetia.ui.widget.list;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of every adapter of the app: the adapter calls onClearHolder when the view is
 * recycled, so the holder can release what it holds (image requests, listeners, child adapters).
 */
public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Called when the adapter recycles this view; release anything still held so the recycled view
     * does not keep it alive.
     */
    public abstract void onClearHolder(Context context);
}
