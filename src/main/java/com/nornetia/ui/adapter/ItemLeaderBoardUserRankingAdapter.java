/*
 * Fills the leaderboard parts of a ranking row: the rank number, a colour marking the logged
 * user's own row, the score, the age as subtitle and the video mark. The row layout and the common
 * fields come from ItemRankingUserAdapter; this class supplies bindSpecificData to it. A row click
 * opens the user through showUser.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.model.user.User;
import com.nornetia.model.user.UserLeaderBoard;
import com.nornetia.util.HelpUtils;

import java.util.ArrayList;

/**
 * Leaderboard of a WOD: the ranking row with the user's score, and the video mark when the user
 * filmed his performance.
 */
public class ItemLeaderBoardUserRankingAdapter extends ItemRankingUserAdapter<UserLeaderBoard> {

    public ItemLeaderBoardUserRankingAdapter(long uniqueId, Context context, ArrayList<UserLeaderBoard> users,
                                             ItemUserAdapter.ItemUserListener listener) {
        super(uniqueId, context, users, listener);
    }

    @Override
    protected void bindSpecificData(final ItemViewHolder holder, final int position) {
        final UserLeaderBoard user = (UserLeaderBoard) getData().get(position);
        // A row is the logged user's only when someone is logged in and the ids match; with nobody
        // logged in, every row gets false.
        boolean isLoggedUser = User.getLoggedUser() != null && user.id == User.getLoggedUser().id;
        // The rank arrives as a string and is converted with HelpUtils.toInt before it is shown.
        setRankingTextValue(holder.mRankingTextView, HelpUtils.toInt(user.rank), getContext());
        setRankingTextColor(holder.mRankingTextView, isLoggedUser, getContext());
        holder.mScoreTextView.setText(user.score);
        holder.mSubTitleTextView.setText(user.age);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(user.age) ? View.GONE : View.VISIBLE);
        // The null check lets rows whose layout lacks the video mark still bind; the mark shows
        // only when a video is set.
        if (holder.mVideoInfo != null) {
            holder.mVideoInfo.setVisibility(TextUtils.isEmpty(user.video) ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setOnClickListener(view -> {
            if (getListener() != null) {
                ((ItemUserAdapter.ItemUserListener) getListener()).showUser(user);
            }
        });
    }
}
