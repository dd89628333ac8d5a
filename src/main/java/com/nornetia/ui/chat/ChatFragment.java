/*
 * Hosts the three chat lists, conversations, groups and contacts, as tabs of a pager. The pager
 * adapter builds each tab's fragment and title from its position, and any position other than
 * groups or contacts gets the conversations list. The pages are child fragments, so each list sees
 * a parent fragment and leaves the title to this screen.
 */
package com.nornetia.ui.chat;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nornetia.R;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.util.LogUtils;

/**
 * The chat: the conversations, the groups and the contacts to start a conversation with, in
 * tabs.
 */
public class ChatFragment extends BaseTabFragment {

    public static final String TAG = LogUtils.makeLogTag(ChatFragment.class);

    public static final String NAME = ChatFragment.class.getSimpleName();

    /**
     * Tab positions; PAGES_COUNT has to match the number of positions the adapter handles.
     */
    private static final int PAGE_CONVERSATIONS = 0;
    private static final int PAGE_GROUPS = 1;
    private static final int PAGE_CONTACTS = 2;
    private static final int PAGES_COUNT = 3;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the chat title only when this screen is not itself nested in another fragment.
        if (getParentFragment() == null) {
            setTitle(getString(R.string.chat));
        }
    }

    @Override
    protected void setupSlidingTabs() {
        mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        mSlidingTabs.setDistributeEvenly(true);
    }

    @Override
    protected int getOffscreenPageLimit() {
        // With three pages, a limit of 2 keeps every page alive from any tab, so switching tabs
        // does not recreate the lists.
        return PAGES_COUNT - 1;
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        // Only the current page is resumed, and the lists load in onResume, so a tab fetches its
        // items when it becomes the current one.
        return new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case PAGE_GROUPS:
                        return ChatGroupsListFragment.newInstance();
                    case PAGE_CONTACTS:
                        return ChatContactsListFragment.newInstance();
                    case PAGE_CONVERSATIONS:
                    default:
                        return ChatConversationsListFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return PAGES_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case PAGE_GROUPS:
                        return getString(R.string.chat_groups);
                    case PAGE_CONTACTS:
                        return getString(R.string.chat_contacts);
                    case PAGE_CONVERSATIONS:
                    default:
                        return getString(R.string.chat_conversations);
                }
            }
        };
    }
}
