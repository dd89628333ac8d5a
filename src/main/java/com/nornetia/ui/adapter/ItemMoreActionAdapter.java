/*
 * Binds each tile of a list of actions: title, a subtitle hidden when empty, and the icon image.
 * No listener is set and no click is handled here, so the holder has nothing to release when
 * cleared.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.setup.MoreActionItem;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Tiles of the "more" screen: icon, title and subtitle of each action. The screen handles the
 * clicks.
 */
public class ItemMoreActionAdapter extends HFRecyclerViewAdapter<MoreActionItem, ItemMoreActionAdapter.ViewHolder> {

    /**
     * Takes only the list of actions and, unlike the other adapters, sets no listener.
     */
    public ItemMoreActionAdapter(long uniqueId, Context context, ArrayList<MoreActionItem> actions) {
        super(uniqueId, context);
        setData(actions);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_action_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        MoreActionItem action = getData().get(position);
        holder.mTitleTextView.setText(action.title);
        holder.mSubTitleTextView.setText(action.subtitle);
        // Visibility is set both ways on every bind, so a recycled tile never keeps the previous
        // tile's subtitle state.
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(action.subtitle) ? View.GONE : View.VISIBLE);
        // An action without an icon passes a null url, with the thumbnail background as
        // placeholder.
        GlideUtils.loadImage(getContext(), action.icon != null ? action.icon.url : null, R.drawable.default_background_thumbnail, holder.mIconView);
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatImageView mIconView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mIconView = v.findViewById(R.id.icon);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
        }

        /**
         * Empty because binding attaches no listener to any of these views.
         */
        @Override
        public void onClearHolder(Context context) {
        }
    }
}
