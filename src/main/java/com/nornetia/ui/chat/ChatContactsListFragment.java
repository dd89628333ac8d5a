/*
 * Lists the users the logged user can chat with by supplying the contacts request and the user
 * rows to the base chat list; a tap opens a conversation with that user.
 */
package com.nornetia.ui.chat;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.user.UserCompact;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import retrofit2.Call;

/**
 * The users the logged user can chat with; a tap opens the conversation with that user.
 */
public class ChatContactsListFragment extends BaseChatListFragment<UserCompact> {

    public static final String TAG = LogUtils.makeLogTag(ChatContactsListFragment.class);

    public static final String NAME = ChatContactsListFragment.class.getSimpleName();

    public static ChatContactsListFragment newInstance() {
        return new ChatContactsListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when the list stands alone; inside the chat tabs it has a parent
        // fragment, and the title is left to the host.
        if (!isFromMainActivity() && getParentFragment() == null) {
            setTitle(getString(R.string.chat_contacts));
        }
    }

    @Override
    protected Call<?> loadItems() {
        // A null answer gives a null list, which the base list shows as empty.
        return ChatRestApi.getContacts(newItemsListener(result -> result != null ? result.items : null));
    }

    @Override
    protected void bindItem(ItemViewHolder holder, UserCompact user) {
        holder.mTitleTextView.setText(user.getAuthorFullName());
        // Contacts have no subtitle or badge; both are hidden on every bind because the row layout
        // is shared with conversations.
        holder.mSubtitleTextView.setVisibility(View.GONE);
        holder.mBadgeTextView.setVisibility(View.GONE);
        GlideUtils.loadImage(getContext(), user.getThumbnailImageUrl(), user.getThumbnailPlaceHolderResId(), holder.mAvatarImageView);
    }

    @Override
    protected void onItemClick(UserCompact user) {
        // No conversation id is passed, so the conversation screen asks the server to open the
        // conversation with this user, titled with the user's full name.
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CHAT_CONVERSATION,
                ChatConversationFragment.createBundle(user, null)));
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.chat_no_contact);
    }
}
