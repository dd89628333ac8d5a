/*
 * Shows a user's calendar as a tab strip over a pager of 37 months, running from 24 months before
 * the current month to 12 after, each page a TrainingCalendarMonthFragment. Callers build the
 * arguments with createBundle and pass them to newInstance. onViewCreated reads them back, fixes
 * the first month from today, attaches the adapter and tabs, then jumps without animation to the
 * month holding the requested time. The adapter derives every page and title from mFirstMonth by
 * adding the page index in months, so that field must be set before the adapter is attached.
 */
package com.nornetia.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

import org.joda.time.DateTime;
import org.joda.time.Months;

/**
 * The training calendar of a user: one tab per month, each showing the weeks of the month.
 */
public class CalendarFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(CalendarFragment.class);

    public static final String NAME = "CalendarFragment";

    private static final String BUNDLE_KEY_CURRENT_MS = "current_ms";
    private static final String BUNDLE_KEY_USER = "user";
    private static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";

    private static final int MONTHS_BEFORE = 24;
    private static final int MONTHS_AFTER = 12;

    private ViewPager mViewPager;
    private TabLayout mTabsLayout;

    private UserCompact mUser;
    private long mUserTargetId;
    private DateTime mFirstMonth;

    public static Bundle createBundle(long currentMs, User user) {
        // Uses -1L as the target id, the same value onViewCreated falls back to when the key is
        // absent.
        return createBundle(currentMs, user, -1L);
    }

    public static Bundle createBundle(long currentMs, User user, long userTargetId) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_CURRENT_MS, currentMs);
        // The user travels as marshalled UserCompact bytes, which onViewCreated turns back with
        // UserCompact.CREATOR, so both sides must keep the same key and type.
        bundle.putByteArray(BUNDLE_KEY_USER, ParcelableUtils.marshall(new UserCompact(user)));
        bundle.putLong(BUNDLE_KEY_USER_TARGET_ID, userTargetId);
        return bundle;
    }

    public static CalendarFragment newInstance(Bundle bundle) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_calendar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mViewPager = view.findViewById(R.id.pager);
        mTabsLayout = view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        mUser = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_USER), UserCompact.CREATOR);
        mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1L);
        DateTime current = new DateTime(args.getLong(BUNDLE_KEY_CURRENT_MS, DateTime.now().getMillis()));

        // Anchored on today rather than on the requested time, so the pages surround the current
        // month whichever month is asked for.
        DateTime thisMonth = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
        mFirstMonth = thisMonth.minusMonths(MONTHS_BEFORE);

        mViewPager.setAdapter(new MonthsPagerAdapter(getChildFragmentManager()));
        mTabsLayout.setupWithViewPager(mViewPager);

        // Both ends are cut to the first day at midnight, so monthsBetween counts whole months: a
        // time anywhere in the current month gives 24, and one in the month before gives 23.
        int position = Months.monthsBetween(mFirstMonth, current.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths();
        // Keeps the index inside the pages, 0 to 36: a time 30 months back gives -6 and lands on
        // 0, and one 20 months ahead gives 44 and lands on 36.
        position = Math.max(0, Math.min(MONTHS_BEFORE + MONTHS_AFTER, position));
        mViewPager.setCurrentItem(position, false);
    }

    private class MonthsPagerAdapter extends FixedFragmentStatePagerAdapter {

        MonthsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return TrainingCalendarMonthFragment.newInstance(TrainingCalendarMonthFragment.createBundle(
                    mUser, mFirstMonth.plusMonths(position).getMillis(), position, mUserTargetId));
        }

        @Override
        public int getCount() {
            // 24 past months, the current month and 12 future months.
            return MONTHS_BEFORE + MONTHS_AFTER + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DateTime month = mFirstMonth.plusMonths(position);
            return TimeUnits.dateToMMMM(month) + " " + month.getYear();
        }
    }
}
