/*
 * One shop category split into tabs. createBundle flattens the tab list into two parallel string
 * lists, names and URLs, kept at the same index. onViewCreated reads them back before calling the
 * base class, and the adapter makes one shop list fragment per position from the URL at that
 * index, titled with the name at that index. The tab strip spreads the tabs evenly only when there
 * are three or fewer.
 */
package com.nornetia.ui.shop;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nornetia.model.TabList;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * A shop category shown as tabs, one per sub-category, each the shop list of its URL.
 */
public class ShopTabFragment extends BaseTabFragment {

    private static final String TAG = LogUtils.makeLogTag(ShopTabFragment.class);
    public static final String NAME = "ShopTabFragment";

    private static final String BUNDLE_KEY_TAB_NAMES = "tab_names";
    private static final String BUNDLE_KEY_TAB_URLS = "tab_urls";

    private ArrayList<String> mTabNames;
    private ArrayList<String> mTabUrls;

    public static Bundle createBundle(ArrayList<TabList> tabs) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        // Both lists grow together, so index i of names and urls always describes the same tab; an
        // empty tab list gives a pager with no pages.
        for (TabList tab : tabs) {
            names.add(tab.name);
            urls.add(tab.url);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(BUNDLE_KEY_TAB_NAMES, names);
        bundle.putStringArrayList(BUNDLE_KEY_TAB_URLS, urls);
        return bundle;
    }

    public static ShopTabFragment newInstance(Bundle bundle) {
        ShopTabFragment fragment = new ShopTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tabs are read before super builds the pager from them.
        Bundle bundle = getArguments();
        // The arguments must be the bundle built by createBundle and set through newInstance.
        mTabNames = bundle.getStringArrayList(BUNDLE_KEY_TAB_NAMES);
        mTabUrls = bundle.getStringArrayList(BUNDLE_KEY_TAB_URLS);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupSlidingTabs() {
        super.setupSlidingTabs();
        // A few tabs share the width; many scroll.
        mSlidingTabs.setDistributeEvenly(mTabNames.size() <= 3);
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return new ShopTabsPagerAdapter(getChildFragmentManager());
    }

    private class ShopTabsPagerAdapter extends FixedFragmentStatePagerAdapter {

        ShopTabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new ShopListFragment built from the URL at its position. Because this
            // is a state pager adapter, pages that go off screen can be destroyed and created
            // again later.
            return ShopListFragment.newInstance(ShopListFragment.createBundle(null, mTabUrls.get(position), false, false));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabNames.get(position);
        }

        @Override
        public int getCount() {
            // Counts the URLs, which match the names one to one because createBundle fills both
            // lists together.
            return mTabUrls.size();
        }
    }
}
