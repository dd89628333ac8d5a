/*
 * Lists the logged user's chat conversations, optionally only the groups, on top of the base chat
 * list. The groups-only flag comes from the arguments and selects the request parameter, the title
 * and the empty-list text. Each row shows the conversation's title, the text of its last message,
 * an unseen count badge and an avatar, and a tap opens the conversation by its id.
 */
package com.nornetia.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.R;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import retrofit2.Call;

/**
 * The chat conversations of the logged user, the most recent first; a tap opens the
 * conversation.
 */
public class ChatConversationsListFragment extends BaseChatListFragment<ChatConversation> {

    public static final String TAG = LogUtils.makeLogTag(ChatConversationsListFragment.class);

    public static final String NAME = ChatConversationsListFragment.class.getSimpleName();

    /**
     * Package-visible argument key; without arguments, or without this key, the list shows all
     * conversations.
     */
    static final String BUNDLE_KEY_GROUPS_ONLY = "groups_only";

    public static ChatConversationsListFragment newInstance() {
        return new ChatConversationsListFragment();
    }

    protected boolean isGroupsOnly() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_GROUPS_ONLY, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isFromMainActivity() && getParentFragment() == null) {
            // Set only when the list stands alone; inside the chat tabs the host keeps its own
            // title.
            setTitle(getString(isGroupsOnly() ? R.string.chat_groups : R.string.chat));
        }
    }

    @Override
    protected Call<?> loadItems() {
        return ChatRestApi.getConversations(isGroupsOnly(), newItemsListener(result -> result != null ? result.items : null));
    }

    @Override
    protected void bindItem(ItemViewHolder holder, ChatConversation conversation) {
        holder.mTitleTextView.setText(conversation.getTitle());
        String lastMessage = conversation.lastMessage != null ? conversation.lastMessage.text : null;
        holder.mSubtitleTextView.setText(lastMessage);
        // Hidden when there is no last message or its text is empty.
        holder.mSubtitleTextView.setVisibility(TextUtils.isEmpty(lastMessage) ? View.GONE : View.VISIBLE);
        holder.mBadgeTextView.setText(String.valueOf(conversation.unseenCount));
        // The count is always written but shown only above zero: a count of 3 shows a badge of 3,
        // and 0 hides it.
        holder.mBadgeTextView.setVisibility(conversation.unseenCount > 0 ? View.VISIBLE : View.GONE);
        // A conversation without a user gets the group image; setting it explicitly replaces an
        // avatar left over from a reused row.
        if (conversation.user != null) {
            GlideUtils.loadImage(getContext(), conversation.user.getThumbnailImageUrl(), conversation.user.getThumbnailPlaceHolderResId(), holder.mAvatarImageView);
        } else {
            holder.mAvatarImageView.setImageResource(R.drawable.chat_group_avatar);
        }
    }

    @Override
    protected void onItemClick(ChatConversation conversation) {
        // The id and title are passed, so the conversation screen loads the messages directly and
        // shows the group name or the other user's name.
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CHAT_CONVERSATION,
                ChatConversationFragment.createBundle(conversation.user, conversation.id, conversation.getTitle())));
    }

    @Override
    protected String getEmptyText() {
        return getString(isGroupsOnly() ? R.string.chat_no_group : R.string.chat_no_conversation);
    }
}
