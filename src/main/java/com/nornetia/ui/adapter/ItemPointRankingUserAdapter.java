/*
 * Reuses ItemUserAdapter's user-row binding but inflates the ranking layout with
 * ItemRankingUserAdapter.ItemViewHolder. It then adds rank and points through
 * ItemRankingUserAdapter's static helpers. The logged-in user's row gets its own avatar border and
 * rank color from those helpers.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

/**
 * Ranking of the users by points: the user row with the user's rank and points.
 */
public class ItemPointRankingUserAdapter extends ItemUserAdapter<UserPreview> {

    public ItemPointRankingUserAdapter(long uniqueId, Context context, ArrayList<UserPreview> users, ItemUserListener listener) {
        super(uniqueId, context, users, null, listener);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_ranking_view, parent, false);
        // This holder type must match the cast in onBindDataItemViewHolder below, or binding
        // fails.
        return new ItemRankingUserAdapter.ItemViewHolder(v, getContext());
    }

    @Override
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        // The base binding runs first, and the ranking fields are set on top of it.
        super.onBindDataItemViewHolder(viewHolder, position);
        ItemRankingUserAdapter.ItemViewHolder holder = (ItemRankingUserAdapter.ItemViewHolder) viewHolder;
        UserPreview user = getData().get(position);
        // False when no user is logged in; the ids are compared with ==.
        boolean isLoggedUser = User.getLoggedUser() != null && user.id == User.getLoggedUser().id;
        ItemRankingUserAdapter.setAvatarCircleBorder(holder.mAvatar, isLoggedUser, getContext());
        // The rank goes through HelpUtils.toInt before it is displayed.
        ItemRankingUserAdapter.setRankingTextValue(holder.mRankingTextView, HelpUtils.toInt(user.rank), getContext());
        ItemRankingUserAdapter.setRankingTextColor(holder.mRankingTextView, isLoggedUser, getContext());
        holder.mScoreTextView.setText(StringUtils.toStringQuantityIndex(user.nbPoints));
    }
}
