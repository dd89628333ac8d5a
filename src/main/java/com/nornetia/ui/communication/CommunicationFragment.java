/*
 * Hosts a news feed fragment and a chat fragment as children in one container, and switches
 * between them by showing one and hiding the other, so the hidden one keeps its state. The
 * arguments decide which children exist. When both are enabled, two tabs drive the switch;
 * otherwise the tabs are gone and only the enabled child is added. The selected view survives
 * recreation through the saved state, while the child fragment manager restores the children
 * themselves. While started, the page listens on the EventBus for tab requests and app bar
 * expansion, clears unseen chat notifications when the chat is shown, and forwards bottom
 * navigation selection to the visible child.
 */
package com.nornetia.ui.communication;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.chat.ChatFragment;
import com.nornetia.ui.event.RefreshAppBarNewsFeedLayout;
import com.nornetia.ui.event.SelectFeedChatTabEvent;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.newsfeed.NewsFeedFragment;
import com.nornetia.ui.newsfeed.NewsFeedListFragment;
import com.nornetia.util.LogUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen page of the community: the news feed and the chat, in two tabs when both are
 * enabled. Its app bar is shared with the news feed shown inside it.
 */
public class CommunicationFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(CommunicationFragment.class);

    public static final String NAME = CommunicationFragment.class.getSimpleName();

    /**
     * Keys of the arguments and of the saved state.
     */
    private static final String BUNDLE_KEY_NEWSFEED_ENABLED = "newsfeed_enabled";
    private static final String BUNDLE_KEY_CHAT_ENABLED = "chat_enabled";
    private static final String BUNDLE_KEY_SELECTED_VIEW = "selected_view";

    /**
     * Views of the page, as given by {@link SelectFeedChatTabEvent}.
     */
    private static final int VIEW_NEWSFEED = 0;
    /**
     * The values also serve as tab positions, feed at 0 and chat at 1. selectTab passes a view
     * straight to getTabAt, and the tab listener maps position 0 to the feed and any other
     * position to the chat.
     */
    private static final int VIEW_CHAT = 1;

    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;

    /**
     * Both default to true when the fragment has no arguments.
     */
    private boolean mIsNewsFeedEnabled = true;
    private boolean mIsChatEnabled = true;
    private int mSelectedView = VIEW_NEWSFEED;

    /**
     * Page with the news feed and the chat.
     */
    public static CommunicationFragment newInstance() {
        return newInstance(true, true);
    }

    public static CommunicationFragment newInstance(boolean newsFeedEnabled, boolean chatEnabled) {
        CommunicationFragment fragment = new CommunicationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_NEWSFEED_ENABLED, newsFeedEnabled);
        bundle.putBoolean(BUNDLE_KEY_CHAT_ENABLED, chatEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_communication;
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing key reads as enabled, so only an explicit false disables a view.
        Bundle args = getArguments();
        if (args != null) {
            mIsNewsFeedEnabled = args.getBoolean(BUNDLE_KEY_NEWSFEED_ENABLED, true);
            mIsChatEnabled = args.getBoolean(BUNDLE_KEY_CHAT_ENABLED, true);
        }
        // Without any of them the page shows the news feed.
        if (!mIsNewsFeedEnabled && !mIsChatEnabled) {
            mIsNewsFeedEnabled = true;
        }
        // The default is the feed when it is enabled, otherwise the chat; a saved value overrides
        // it. For example, with the feed disabled and the chat enabled, the chat is selected and
        // the tabs are hidden.
        mSelectedView = mIsNewsFeedEnabled ? VIEW_NEWSFEED : VIEW_CHAT;
        if (savedInstanceState != null) {
            mSelectedView = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_VIEW, mSelectedView);
        }

        mAppBarLayout = view.findViewById(R.id.communication_app_bar);
        mTabLayout = view.findViewById(R.id.communication_tabs);

        setTitle(getString(R.string.communication_title));

        boolean withTabs = mIsNewsFeedEnabled && mIsChatEnabled;
        mTabLayout.setVisibility(withTabs ? View.VISIBLE : View.GONE);
        if (withTabs) {
            mTabLayout.addTab(mTabLayout.newTab().setText(R.string.main_menu_item_news_feed), mSelectedView == VIEW_NEWSFEED);
            mTabLayout.addTab(mTabLayout.newTab().setText(R.string.chat), mSelectedView == VIEW_CHAT);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showView(tab.getPosition() == 0 ? VIEW_NEWSFEED : VIEW_CHAT);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // The feed tab tapped again brings the feed back to its top.
                    if (tab.getPosition() == 0) {
                        EventBus.getDefault().post(new NewsFeedListFragment.ScrollToTopPositionEvent());
                    }
                }
            });
        }

        // After a recreation, the child fragment manager restores both children under their tags,
        // so adding them again would create duplicates. commitNow makes the new children findable
        // by tag before showView runs below.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (mIsNewsFeedEnabled) {
                transaction.add(R.id.communication_container, NewsFeedFragment.newInstance(), NewsFeedFragment.NAME);
            }
            if (mIsChatEnabled) {
                transaction.add(R.id.communication_container, ChatFragment.newInstance(), ChatFragment.NAME);
            }
            transaction.commitNow();
        }
        // Runs on every view creation, so the show and hide state follows mSelectedView, including
        // a restored value.
        showView(mSelectedView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The children themselves are restored by the child fragment manager; only the choice
        // between them is stored here.
        outState.putInt(BUNDLE_KEY_SELECTED_VIEW, mSelectedView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; a tab request posted while the page
        // is stopped is not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectFeedChatTabEvent event) {
        // A request for a disabled view, or any value other than 0 or 1, is ignored.
        if (event.mDefaultExchangeView == VIEW_NEWSFEED && mIsNewsFeedEnabled) {
            selectTab(VIEW_NEWSFEED);
        } else if (event.mDefaultExchangeView == VIEW_CHAT && mIsChatEnabled) {
            selectTab(VIEW_CHAT);
        }
    }

    /**
     * The feed shown in this page asks for the app bar it shares, e.g. expanded when it has
     * nothing to scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAppBarNewsFeedLayout event) {
        mAppBarLayout.setExpanded(event.mExpand);
    }

    private void selectTab(int view) {
        // Without tabs, the view is shown directly. With tabs, selecting the tab goes through the
        // listener, which keeps the tab indicator in line with the shown child.
        if (mTabLayout.getVisibility() == View.VISIBLE && mTabLayout.getTabAt(view) != null) {
            // The tab listener shows the view.
            mTabLayout.getTabAt(view).select();
        } else {
            showView(view);
        }
    }

    /**
     * Shows one view and hides the other, which keeps its state.
     */
    private void showView(int view) {
        // Recorded first, so the choice is saved and forwarded even when a child is missing.
        mSelectedView = view;
        Fragment newsFeedFragment = getChildFragmentManager().findFragmentByTag(NewsFeedFragment.NAME);
        Fragment chatFragment = getChildFragmentManager().findFragmentByTag(ChatFragment.NAME);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A disabled view has no child and is skipped; the transaction then only touches the other
        // one.
        if (newsFeedFragment != null) {
            if (view == VIEW_NEWSFEED) {
                transaction.show(newsFeedFragment);
            } else {
                transaction.hide(newsFeedFragment);
            }
        }
        if (chatFragment != null) {
            if (view == VIEW_CHAT) {
                transaction.show(chatFragment);
            } else {
                transaction.hide(chatFragment);
            }
        }
        // commitAllowingStateLoss lets this run after the state was saved, for example from an
        // event; the show and hide change may then be lost if the fragment is recreated.
        transaction.commitAllowingStateLoss();
        // The feed hides the app bar while it scrolls; another view needs it back.
        mAppBarLayout.setExpanded(true, false);
        // The chat counts as read only when the page itself is visible. When the page is reached
        // through the bottom navigation, onSelectedFromMainBottomNavigation clears it instead.
        if (view == VIEW_CHAT && isVisible()) {
            clearUnseenChatMessages();
        }
    }

    private void clearUnseenChatMessages() {
        // Both the unseen chat notifications and the stored chat push are cleared on the
        // application's data holder.
        MyApplication.getInstance().getDataHolder().clearUnseenChatNotifs(true);
        MyApplication.getInstance().getDataHolder().clearChatMessagePush();
    }

    @Override
    public void onSelectedFromMainBottomNavigation(boolean bFromNotificationsList) {
        super.onSelectedFromMainBottomNavigation(bFromNotificationsList);
        if (mSelectedView == VIEW_CHAT) {
            clearUnseenChatMessages();
        }
        // The shown view is told too, as if it were the page.
        Fragment child = getChildFragmentManager().findFragmentByTag(mSelectedView == VIEW_CHAT ? ChatFragment.NAME : NewsFeedFragment.NAME);
        if (child instanceof MainActivity.OnBottomNavigationFragmentListener) {
            ((MainActivity.OnBottomNavigationFragmentListener) child).onSelectedFromMainBottomNavigation(bFromNotificationsList);
        }
    }

    @Override
    public void onUnSelectedFromMainBottomNavigation() {
        super.onUnSelectedFromMainBottomNavigation();
        // Unselection goes to the same child that received the selection, as long as mSelectedView
        // has not changed in between.
        Fragment child = getChildFragmentManager().findFragmentByTag(mSelectedView == VIEW_CHAT ? ChatFragment.NAME : NewsFeedFragment.NAME);
        if (child instanceof MainActivity.OnBottomNavigationFragmentListener) {
            ((MainActivity.OnBottomNavigationFragmentListener) child).onUnSelectedFromMainBottomNavigation();
        }
    }
}
