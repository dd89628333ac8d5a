package com.nornetia.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for the screens made of tabs over a view pager, with an optional header above the tabs.
 * Subclasses give the pager adapter; the pager is built in onViewCreated, so the fields the
 * adapter reads must be set before calling super.
 */
public abstract class BaseTabFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(BaseTabFragment.class);

    protected ViewPager mViewPager;

    protected SlidingTabLayout mSlidingTabs;

    /**
     * Header shown above the tabs, null when there is none.
     */
    protected View mStaticMainHeader;

    /**
     * Buttons at the bottom of the screen, hidden until a subclass shows them.
     */
    protected BottomBarButtonsView mBottomBarButtonsView;

    private FragmentStatePagerAdapter mAdapter;

    protected abstract FragmentStatePagerAdapter createPagerAdapter();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_base_tab;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.tab_viewpager);
        mSlidingTabs = view.findViewById(R.id.tab_sliding_tabs);
        ViewGroup headerContainer = view.findViewById(R.id.tab_header_container);
        mBottomBarButtonsView = view.findViewById(R.id.tab_bottom_bar_buttons);

        // The default returns mStaticMainHeader, so a subclass sets it before calling super or
        // overrides this method.
        View header = getMainHeaderView();
        if (header != null) {
            headerContainer.addView(header);
            headerContainer.setVisibility(View.VISIBLE);
        } else {
            // Hidden so that an empty container takes no space.
            headerContainer.setVisibility(View.GONE);
        }

        mAdapter = createPagerAdapter();
        // Keeps at least one page on each side; a subclass returning 0 gets 1.
        mViewPager.setOffscreenPageLimit(Math.max(1, getOffscreenPageLimit()));
        // The limit is set before the adapter, so the first layout already keeps the neighbour
        // pages.
        mViewPager.setAdapter(mAdapter);

        // The tab look is set before the tabs are created from the pager titles.
        setupSlidingTabs();
        mSlidingTabs.setupWithViewPager(mViewPager);

        // Called again in onDestroyView to remove the listener, so an override must return the
        // same instance each time.
        ViewPager.OnPageChangeListener listener = getViewPagerOnPageChangeListener();
        if (listener != null) {
            mViewPager.addOnPageChangeListener(listener);
        }
    }

    @Override
    public void onDestroyView() {
        ViewPager.OnPageChangeListener listener = getViewPagerOnPageChangeListener();
        // mViewPager is null when the view was never created.
        if (mViewPager != null && listener != null) {
            mViewPager.removeOnPageChangeListener(listener);
        }
        super.onDestroyView();
    }

    /**
     * Sets a button of the bottom bar, created the first time its id is given.
     */
    protected void addPersistentButton(int buttonId, String text, View.OnClickListener listener) {
        // Valid only after onViewCreated, which sets mBottomBarButtonsView.
        mBottomBarButtonsView.setButton(buttonId, text, listener);
    }

    protected FragmentStatePagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Number of pages kept alive on each side of the current one.
     */
    protected int getOffscreenPageLimit() {
        return 1;
    }

    protected void setupSlidingTabs() {
        mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        mSlidingTabs.setDistributeEvenly(false);
    }

    protected ViewPager.OnPageChangeListener getViewPagerOnPageChangeListener() {
        return null;
    }

    /**
     * Header view put above the tabs; null for none.
     */
    protected View getMainHeaderView() {
        return mStaticMainHeader;
    }

    /**
     * Id of the filters shared by the pages of this screen, -1 when it has none.
     */
    protected int getGenericFilterId() {
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus refuses a subscriber with no @Subscribe method, so each subclass must declare
        // one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
