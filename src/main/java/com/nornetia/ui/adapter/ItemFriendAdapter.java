/*
 * Binds a phone contact into the user row inherited from ItemUserAdapter: the picture from a local
 * uri, the full name, and the first email or phone as subtitle. The invite button shows only when
 * the contact has at least one email or phone. The button and the row both report the click
 * through selectFriend. The listener is read at click time, so a listener replaced after binding
 * is still reached.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.user.Friend;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

/**
 * Contacts of the phone to sponsor: picture, name and the invite button, which lets the user
 * choose the email or phone to invite.
 */
public class ItemFriendAdapter extends ItemUserAdapter<Friend> {

    public interface ItemFriendListener extends ItemUserAdapter.ItemUserListener {

        void selectFriend(int position, boolean isToPlan);
    }

    /**
     * Passes null as the fourth argument of the base constructor. The listener is stored by the
     * base class and cast back to ItemFriendListener on each click.
     */
    public ItemFriendAdapter(long uniqueId, Context context, ArrayList<Friend> friends, ItemFriendListener listener) {
        super(uniqueId, context, friends, null, listener);
    }

    @Override
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final Friend friend = getData().get(position);
        // Contacts of the phone: the picture is a local uri
        GlideUtils.loadImage(getContext(), friend.image, R.drawable.default_background_thumbnail, holder.mAvatar);
        holder.mTitleTextView.setText(StringUtils.formatUserFullName(friend.firstname, friend.lastname));
        // Counts every address the contact has: 2 emails and 1 phone give 3. A contact with no
        // lists, or with empty ones, gives 0, and the invite button below is hidden.
        int nbContacts = (friend.emails != null ? friend.emails.size() : 0) + (friend.phones != null ? friend.phones.size() : 0);
        // Prefers the first email and falls back to the first phone, so a contact with both shows
        // only its email. With neither, contact is null and the subtitle is hidden.
        String contact = friend.emails != null && friend.emails.size() > 0 ? friend.emails.get(0)
                : friend.phones != null && friend.phones.size() > 0 ? friend.phones.get(0) : null;
        holder.mSubTitleTextView.setText(contact);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(contact) ? View.GONE : View.VISIBLE);
        // The flag and gender icons of the row layout are hidden on every contact row.
        holder.mFlagIcon.setVisibility(View.GONE);
        holder.mGenderIcon.setVisibility(View.GONE);
        holder.mActionButton.setVisibility(nbContacts > 0 ? View.VISIBLE : View.GONE);
        holder.mActionButton.setText(R.string.lists_invite);
        // The button and the row both call selectFriend with isToPlan false.
        holder.mActionButton.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemFriendListener) getListener()).selectFriend(position, false);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemFriendListener) getListener()).selectFriend(position, false);
            }
        });
    }
}
