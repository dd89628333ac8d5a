/*
 * Hosts the user's own bookings as a two-page tab pager. Page 0 is an upcoming list and page 1 is
 * a history list, each a BookingMineListFragment created with a different history flag. The base
 * tab fragment supplies the pager and the sliding tabs, which this class configures and shows only
 * when booking history is enabled.
 */
package com.nornetia.ui.booking;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;

public class BookingMineFragment extends BaseTabFragment {

    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(BookingMineFragment.class);

    public static final String NAME = BookingMineFragment.class.getSimpleName();

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public static BookingMineFragment newInstance(Bundle args) {
        BookingMineFragment fragment = new BookingMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Default start view pager on first page
        mViewPager.setCurrentItem(0);
        // Without history enabled the tabs are hidden, so the user stays on page 0, which was just
        // selected.
        mSlidingTabs.setVisibility(ClubPreview.isBookingWithHistoryEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupSlidingTabs() {
        mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        mSlidingTabs.setDistributeEvenly(true);
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return new BookingMineViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected int getOffscreenPageLimit() {
        // A limit of 2 keeps the neighbouring page alive, so both lists are kept when switching
        // tabs.
        return 2;
    }

    class BookingMineViewPagerAdapter extends FixedFragmentStatePagerAdapter {

        BookingMineViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions must match getCount; page 0 gets the history flag false and page 1 gets
            // true.
            switch (position) {
                case 0: // booking to come
                    return BookingMineListFragment.newInstance(BookingMineListFragment.createBundle(false));
                case 1: // booking made
                    return BookingMineListFragment.newInstance(BookingMineListFragment.createBundle(true));
                default:
                    break;
            }
            // Any position outside 0 and 1 gets null; getCount keeps the pager within that range.
            return null;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0: // booking to come
                    return MyApplication.getInstance().getString(R.string.booking_to_come);
                case 1: // booking made
                    return MyApplication.getInstance().getString(R.string.booking_made);
                default:
                    break;
            }
            // Titles follow the same position order as getItem, and other positions get null.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

}
