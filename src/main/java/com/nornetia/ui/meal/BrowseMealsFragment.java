/*
 * Hosts two tabs, recent meals and the user's own meals, in a view pager. Both tabs are built from
 * the same date, meal id, meal type and selection flag, which are read from this fragment's
 * arguments. The pager starts on the second tab when a meal type is given and on the first tab
 * otherwise. The options menu offers add, search and a delete link. The delete link is visible
 * only when both a type and a meal id are known, and it is rechecked on every page change. Any
 * SelectMealEvent received closes the screen.
 */
package com.nornetia.ui.meal;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.meal.MealType;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.ui.event.ChangeDieteticViewEvent;
import com.nornetia.ui.event.SelectMealEvent;
import com.nornetia.ui.event.ViewPagerPageSelectedEvent;
import com.nornetia.ui.meal.wizard.MealWizardActivity;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * {@link BaseTabFragment} list Recent meals
 * Search meals by name
 */
public class BrowseMealsFragment extends BaseTabFragment {

    private static final String TAG = LogUtils.makeLogTag(BrowseMealsFragment.class);
    public static final String NAME = "BrowseMealsFragment";

    private boolean mWithMealSelection; // If false, we cannot select meal. We only display them
    /**
     * Null means no meal type was passed; several later choices depend on this, including the
     * start page, delete link visibility and the recent-list filter.
     */
    private MealType    mMealType        = null;
    /**
     * Read from the data_id key, -1 when absent, and copied into each tab's bundle under meal_id.
     */
    private long        mMealId;
    private String      mMealDate;
    // Menu
    private MenuItem    mItemMenuDeleteMealLink;

    /**
     * Convenience variant: options menu enabled, meal selection disabled.
     */
    public static BrowseMealsFragment newInstance(String date, long mealId, MealType mealType) {
        return newInstance(true, date, mealId, mealType, false);
    }

    /**
     * setHasOptionsMenu is stored as default_visibility and applied in onViewCreated.
     */
    public static BrowseMealsFragment newInstance(boolean setHasOptionsMenu, String date, long mealId, MealType mealType, final boolean withMealSelection) {
        Bundle args = new Bundle();
        args.putBoolean("default_visibility", setHasOptionsMenu);
        args.putString("meal_date", date);
        args.putLong("data_id", mealId);
        args.putBoolean("meal_selection", withMealSelection);

        if (mealType != null) {
            args.putInt("meal_type", mealType.getValue());
        }

        BrowseMealsFragment fragment = new BrowseMealsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before super.onViewCreated so the fields already hold their values
        // when the base class sets up its views.
        Bundle b = getArguments();
        mMealId = b.getLong("data_id", -1L);
        mMealDate = b.getString("meal_date", "");
        mWithMealSelection = b.getBoolean("meal_selection", false);
        if (b.containsKey("meal_type")) {
            mMealType = MealType.fromInteger(b.getInt("meal_type"));
        }
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(b.getBoolean("default_visibility"));
        // Example: with a meal type given the pager opens on page 1 (my meals), and without one on
        // page 0 (recent).
        mViewPager.setCurrentItem(mMealType != null ? 1 : 0);
    }

    @Override
    protected ViewPager.OnPageChangeListener getViewPagerOnPageChangeListener() {
        return mViewPagerOnPageChangeListener;
    }

    @Subscribe
    public void onEvent(ChangeDieteticViewEvent event) {
        LogUtils.LOGD(TAG, "ChangeDieteticViewEvent received:");
        // The options menu is shown only while the dietetic view type equals 1.
        setHasOptionsMenu(event.mViewType == 1);
    }

    @Override
    protected void setupSlidingTabs() {
        mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        mSlidingTabs.setDistributeEvenly(true);
    }

    @Override
    protected int getOffscreenPageLimit() {
        // With exactly two pages, a limit of 2 keeps both tab fragments alive while switching.
        return 2;
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return new MealsViewPagerAdapter(getChildFragmentManager());
    }

    /**
     * Closes the screen once a meal has been selected
     */
    @Subscribe
    public void onEvent(SelectMealEvent event) {
        LogUtils.LOGD(TAG, "SelectMealEvent received:");
        exit();
    }

    /**
     * Shows the delete link only for an existing meal of a given type
     */
    private void refreshItemsMenu() {
        // Null until onCreateOptionsMenu has run, so calls before that are ignored.
        if (mItemMenuDeleteMealLink != null) {
            // Example: type set and id 42 shows the link; id -1 or a null type hides it.
            mItemMenuDeleteMealLink.setVisible(mMealType != null && mMealId != -1L);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_browse_meals, menu);
        // Keeps the item so later page changes can toggle it, then applies the current state right
        // away.
        mItemMenuDeleteMealLink = menu.findItem(R.id.menu_delete_link);
        refreshItemsMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete_link) {
            // Remove meal from activity
            EventBus.getDefault().post(new SelectMealEvent(mMealType));
            exit();
            return true;
        } else if (item.getItemId() == R.id.menu_add) {
            // The wizard's type comes from MealType.getDefaultMealType for the date, not from
            // mMealType.
            UIUtils.startActivityFade(this, MealWizardActivity.newInstance(mMealDate, MealType.getDefaultMealType(mMealDate)));
            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            // The search screen receives the same date, id, type and selection flag as the tabs.
            UIUtils.startActivityFade(this, SearchActivity.newInstance(SearchActivity.SearchType.MEAL, BrowseMealsListBySearchFragment.createBundle(mMealDate, mMealId, mMealType, mWithMealSelection)));
            return true;
        }

        // Returning false leaves any other menu items to other handlers.
        return false;
    }

    /**
     * Always two pages; getItem builds a fresh list fragment for a position, passing that position
     * as its page index.
     */
    class MealsViewPagerAdapter extends FixedFragmentStatePagerAdapter {

        MealsViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return BrowseMealsListByRecentFragment.newInstance(BrowseMealsListByRecentFragment.createBundle(i, mMealDate, mMealId, mMealType, mWithMealSelection));
                case 1:
                    return BrowseMealsListByMineFragment.newInstance(BrowseMealsListByMineFragment.createBundle(i, mMealDate, mMealId, mMealType, mWithMealSelection));
                default:
                    // Not reached while getCount returns 2.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles are resolved through the application instance rather than the
                    // fragment.
                    return MyApplication.getInstance().getString(R.string.browse_by_recent);
                case 1:
                    return MyApplication.getInstance().getString(R.string.my_meals);
                default:
                    return null;
            }
        }
    }

    /**
     * Only page selection is handled; scroll callbacks are left empty.
     */
    private final ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected position is broadcast so other subscribers can react, then the delete
            // link visibility is rechecked.
            EventBus.getDefault().post(new ViewPagerPageSelectedEvent(position));
            refreshItemsMenu();
        }
    };
}
