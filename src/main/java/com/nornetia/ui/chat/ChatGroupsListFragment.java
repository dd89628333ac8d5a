package com.nornetia.ui.chat;

import android.os.Bundle;

import com.nornetia.util.LogUtils;

/**
 * The chat groups the logged user belongs to; a tap opens the group conversation.
 */
public class ChatGroupsListFragment extends ChatConversationsListFragment {

    public static final String TAG = LogUtils.makeLogTag(ChatGroupsListFragment.class);

    public static final String NAME = ChatGroupsListFragment.class.getSimpleName();

    /**
     * The groups-only flag makes the inherited list request type=group and use the group title and
     * empty text.
     */
    public static ChatGroupsListFragment newInstance() {
        ChatGroupsListFragment fragment = new ChatGroupsListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_GROUPS_ONLY, true);
        fragment.setArguments(bundle);
        return fragment;
    }
}
