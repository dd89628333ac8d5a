/*
 * Ranking screen with two tabs, the general ranking and the followed users' ranking. The tabs are
 * backed by a pager whose adapter builds one point ranking fragment per page for the same user id.
 * The title, subtitle, user id and starting tab arrive in the intent extras built by createBundle.
 * onCreate reads them, sets up the toolbar, wires the sliding tabs to the pager, and on first
 * creation only may jump to the followed users' tab.
 */
package com.nornetia.ui.ranking;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.SlidingTabLayout;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;

/**
 * Ranking screen with two tabs, all users and the users followed, each a ranking list of the
 * chosen kind. It can open on the followed users' tab.
 */
public class RankingActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(RankingActivity.class);

    private static final String BUNDLE_KEY_TYPE = "ranking_type";
    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_SUBTITLE = "subtitle";
    private static final String BUNDLE_KEY_USER_ID = "user_id";
    private static final String BUNDLE_KEY_FOLLOWING_SELECTED = "following_selected";

    /**
     * Page indexes used by the adapter and the initial selection; the adapter reports exactly
     * these two pages.
     */
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_FOLLOWING = 1;

    public enum Type {
        POINT
    }

    private Type mType;
    private long mUserId;

    /**
     * The short form opens on the general tab.
     */
    public static Bundle createBundle(Type type, String title, String subtitle, long userId) {
        return createBundle(type, title, subtitle, userId, false);
    }

    public static Bundle createBundle(Type type, String title, String subtitle, long userId, boolean isFollowingSelected) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_TYPE, type.ordinal());
        bundle.putString(BUNDLE_KEY_TITLE, title);
        bundle.putString(BUNDLE_KEY_SUBTITLE, subtitle);
        bundle.putLong(BUNDLE_KEY_USER_ID, userId);
        bundle.putBoolean(BUNDLE_KEY_FOLLOWING_SELECTED, isFollowingSelected);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        // The intent is built on the application context, so callers need no activity to create
        // it.
        Intent intent = new Intent(MyApplication.getInstance(), RankingActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ranking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Types are passed by ordinal; a missing key gives 0, which is POINT. A missing user id
        // becomes -1 and is passed on unchanged to both pages.
        mType = Type.values()[args.getInt(BUNDLE_KEY_TYPE, 0)];
        mUserId = args.getLong(BUNDLE_KEY_USER_ID, -1L);

        addBackActionToolbar(v -> exit());
        setTitle(args.getString(BUNDLE_KEY_TITLE));
        setSubtitle(args.getString(BUNDLE_KEY_SUBTITLE));

        ViewPager viewPager = findViewById(R.id.tab_viewpager);
        SlidingTabLayout slidingTabs = findViewById(R.id.tab_sliding_tabs);
        viewPager.setAdapter(new RankingPagerAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both ranking fragments alive while the user
        // switches tabs, so neither is rebuilt.
        viewPager.setOffscreenPageLimit(2);
        slidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setupWithViewPager(viewPager);

        // The followed users' tab is selected only on first creation; after a recreation the pager
        // restores the page the user was on, and forcing it here would override that.
        if (savedInstanceState == null && args.getBoolean(BUNDLE_KEY_FOLLOWING_SELECTED, false)) {
            viewPager.setCurrentItem(PAGE_FOLLOWING);
        }
    }

    private class RankingPagerAdapter extends FixedFragmentStatePagerAdapter {

        RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the point ranking exists: the general one, then the followed users' one.
            PointUsersRankingListFragment.Type type = (position == PAGE_GENERAL)
                    ? PointUsersRankingListFragment.Type.GENERAL
                    : PointUsersRankingListFragment.Type.FOLLOWING;
            return PointUsersRankingListFragment.newInstance(PointUsersRankingListFragment.createBundle(type, mUserId));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 gets the main ranking title and page 1 the following title, matching the
            // fragment types chosen in getItem.
            return getString(position == PAGE_GENERAL ? R.string.ranking_main : R.string.following);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
