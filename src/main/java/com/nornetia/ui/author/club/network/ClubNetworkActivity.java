/*
 * Shows a club's network as two tabs, its athletes and its coaches, under a toolbar titled with
 * the club name. createBundle and newInstance put the name and the id into the intent. onCreate
 * reads them, then wires a ViewPager to a TabLayout through an inner adapter that builds each
 * tab's list fragment from the stored club id.
 */
package com.nornetia.ui.author.club.network;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;

/**
 * The network of a club in tabs: its athletes and its coaches.
 */
public class ClubNetworkActivity extends BaseActivity {

    private static final String BUNDLE_KEY_CLUB_NAME = "club_name";
    private static final String BUNDLE_KEY_CLUB_ID = "club_id";

    /**
     * Position of the athletes tab, and any other position in getItem and getPageTitle means the
     * coaches tab.
     */
    private static final int TAB_ATHLETES = 0;

    /**
     * Read in onCreate before the adapter is set, because the inner adapter reads it when it
     * builds each tab.
     */
    private long mClubId;

    public static Bundle createBundle(String clubName, long clubId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CLUB_NAME, clubName);
        bundle.putLong(BUNDLE_KEY_CLUB_ID, clubId);
        return bundle;
    }

    public static Intent newInstance(Bundle bundle) {
        Intent intent = new Intent(MyApplication.getInstance(), ClubNetworkActivity.class);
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
        // A missing id falls back to -1L.
        mClubId = extras.getLong(BUNDLE_KEY_CLUB_ID, -1L);

        setTitle(extras.getString(BUNDLE_KEY_CLUB_NAME));
        addBackActionToolbar(v -> exit());

        ViewPager viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager.setAdapter(new ClubNetworkPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class ClubNetworkPagerAdapter extends FixedFragmentStatePagerAdapter {

        ClubNetworkPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return position == TAB_ATHLETES ?
                    ClubAthletesListFragment.newInstance(ClubAthletesListFragment.createBundle(mClubId)) :
                    ClubCoachsListFragment.newInstance(ClubCoachsListFragment.createBundle(mClubId));
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, which know only the two positions.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == TAB_ATHLETES ? R.string.network_athletes : R.string.coachs);
        }
    }
}
