/*
 * Shows a user's network in tabs. onCreate reads the user's id and name from the extras, works out
 * whether this is the logged user, and builds a pager with two tabs, or three for the logged user.
 * Each tab is a list fragment built from the same mUserId. The find-friends flag opens the
 * suggestions tab, but only for the logged user.
 */
package com.nornetia.ui.author.user.network;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.User;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;

/**
 * The network of a user in tabs: his followers, the users he follows and, for the logged user,
 * the users suggested to him.
 */
public class UserNetworkActivity extends BaseActivity {

    private static final String BUNDLE_KEY_USER_NAME = "user_name";
    private static final String BUNDLE_KEY_USER_ID = "user_id";
    private static final String BUNDLE_KEY_FIND_FRIENDS = "find_friends";

    /**
     * Positions match the switches in getItem and getPageTitle; suggestions come last, so a count
     * of 2 simply drops that tab.
     */
    private static final int TAB_FOLLOWERS = 0;
    private static final int TAB_FOLLOWING = 1;
    private static final int TAB_SUGGESTIONS = 2;

    private long mUserId;
    private boolean mIsLoggedUser;

    /**
     * The logged user's network, opened on the users suggested to him.
     */
    public static Bundle createBundle() {
        // Uses the logged user's name and id with findFriends set to true.
        User user = User.getLoggedUser();
        return createBundle(user.getAuthorFullName(), user.id, true);
    }

    /**
     * findFriends: opens on the suggested users (only for the logged user) instead of the
     * followers.
     */
    public static Bundle createBundle(String userName, long userId, boolean findFriends) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_USER_NAME, userName);
        bundle.putLong(BUNDLE_KEY_USER_ID, userId);
        bundle.putBoolean(BUNDLE_KEY_FIND_FRIENDS, findFriends);
        return bundle;
    }

    public static Intent newInstance(Bundle bundle) {
        Intent intent = new Intent(MyApplication.getInstance(), UserNetworkActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_network;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without a user id in the extras, the logged user's network is shown.
        mUserId = extras.getLong(BUNDLE_KEY_USER_ID, User.getLoggedUser().id);
        mIsLoggedUser = mUserId == User.getLoggedUser().id;

        setTitle(extras.getString(BUNDLE_KEY_USER_NAME));
        addBackActionToolbar(v -> exit());

        ViewPager viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        NetworkPagerAdapter adapter = new NetworkPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The limit equals the tab count, so every list stays loaded when switching tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        // Example: findFriends set for another user's id has no effect, because that user has no
        // suggestions tab.
        if (mIsLoggedUser && extras.getBoolean(BUNDLE_KEY_FIND_FRIENDS, false)) {
            viewPager.setCurrentItem(TAB_SUGGESTIONS, false);
        }
    }

    private class NetworkPagerAdapter extends FixedFragmentStatePagerAdapter {

        NetworkPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_FOLLOWERS:
                    return FollowersListFragment.newInstance(UsersListFragment.createBundle(mUserId));
                case TAB_FOLLOWING:
                    return FollowingListFragment.newInstance(UsersListFragment.createBundle(mUserId));
                // Position 2 (TAB_SUGGESTIONS) falls to the default branch, and it exists only
                // when getCount returns 3.
                default:
                    return UsersSuggestionListFragment.newInstance(UsersListFragment.createBundle(mUserId));
            }
        }

        @Override
        public int getCount() {
            // Suggestions are made to the logged user only.
            return mIsLoggedUser ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_FOLLOWERS:
                    return getString(R.string.network_followers);
                case TAB_FOLLOWING:
                    return getString(R.string.network_following);
                default:
                    // Position 2 (TAB_SUGGESTIONS) takes the default title.
                    return getString(R.string.network_suggestions);
            }
        }
    }
}
