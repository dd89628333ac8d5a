/*
 * Shows a three-tab food picker for one meal: recent foods, favorites and the user's own foods,
 * plus scan, add and search actions in the options menu. The meal date, id and type come from the
 * arguments and are handed to every tab and to each activity this screen opens. Barcode lookup
 * runs as a chain of bus events. The scan activity returns a CodeReaderEvent tagged with this
 * screen's mUniqueId, which starts a background job. Its GetFoodByBarcodeEvent then either opens
 * the found food or, on HTTP 404, offers to create a new food with that barcode.
 */
package com.nornetia.ui.food;

import static com.nornetia.util.LogUtils.LOGD;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.Barcode;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.base.BaseTabFragment;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.ChangeDieteticViewEvent;
import com.nornetia.ui.event.CodeReaderEvent;
import com.nornetia.ui.event.ViewPagerPageSelectedEvent;
import com.nornetia.ui.food.wizard.FoodWizardActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseFoodsFragment extends BaseTabFragment {

    private static final String TAG = LogUtils.makeLogTag(BrowseFoodsFragment.class);

    public static final String NAME = BrowseFoodsFragment.class.getSimpleName();
    /**
     * Consulted in onOptionsItemSelected; while it reports clicks as disabled, no menu action
     * starts anything.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private String mMealDate;
    /**
     * Stays null when the fragment was built without a meal type, because "meal_type" is then
     * never put in the arguments.
     */
    private MealType mMealType;
    /**
     * Is -1 when the arguments carry no "data_id"; the CreateFoodEvent handler only closes the
     * screen when this differs from -1.
     */
    private long mMealId;

    /**
     * Last barcode received from a FOOD_MAIN scan; the create-food dialog reuses its content to
     * prefill the food wizard.
     */
    private Barcode mBarCode;

    /**
     * Same as the full factory with the options menu shown.
     */
    public static BrowseFoodsFragment newInstance(String date, long mealId, MealType mealType) {
        return newInstance(true, date, mealId, mealType);
    }

    /**
     * "default_visibility" later drives setHasOptionsMenu. The meal type is only stored when
     * non-null, so onViewCreated checks containsKey rather than reading a default.
     */
    public static BrowseFoodsFragment newInstance(boolean hasOptionsMenu, String date, long mealId, MealType mealType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("default_visibility", hasOptionsMenu);
        bundle.putString("meal_date", date);
        bundle.putLong("data_id", mealId);
        if (mealType != null) {
            bundle.putInt("meal_type", mealType.getValue());
        }

        BrowseFoodsFragment frag = new BrowseFoodsFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The meal fields are filled before super.onViewCreated runs, so they are already set for
        // anything the base set-up triggers.
        Bundle arg = getArguments();
        // With no "data_id" the id becomes -1 and the date becomes an empty string.
        mMealId = arg.getLong("data_id", -1);
        mMealDate = arg.getString("meal_date", "");
        if (arg.containsKey("meal_type")) {
            mMealType = MealType.fromInteger(arg.getInt("meal_type"));
        }

        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(arg.getBoolean("default_visibility"));

    }

    @Override
    protected ViewPager.OnPageChangeListener getViewPagerOnPageChangeListener() {
        return mViewPagerOnPageChangeListener;
    }

    /**
     * Only page selection matters here: the chosen tab index is broadcast as a
     * ViewPagerPageSelectedEvent, and scroll callbacks are ignored.
     */
    private final ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int selectedPage) {
            EventBus.getDefault().post(new ViewPagerPageSelectedEvent(selectedPage));
        }
    };

    /**
     * Shows the options menu only when the event's view type is 0; any other value hides it.
     */
    @Subscribe
    public void onEvent(ChangeDieteticViewEvent event) {
        LOGD(TAG, "ChangeDieteticViewEvent received:");

        setHasOptionsMenu((event.mViewType == 0));
    }

    @Override
    protected void setupSlidingTabs() {
        mSlidingTabs.setCustomTabView(R.layout.sliding_tab_text, android.R.id.text1);
        mSlidingTabs.setDistributeEvenly(true);
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {

        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        return new FoodsViewPagerAdapter(getChildFragmentManager());
    }

    /**
     * Builds the three tab pages. Each page receives its position as the flag, together with the
     * meal date, id and type.
     */
    class FoodsViewPagerAdapter extends FixedFragmentStatePagerAdapter {

        FoodsViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int flag) {

            // Positions 0, 1 and 2 map to recent, favorite and mine; any other position yields
            // null.
            switch (flag) {
            case 0:
                return BrowseFoodsListByRecentFragment.newInstance(BrowseFoodsListByRecentFragment
                    .createBundle(flag, mMealDate, mMealId, mMealType));

            case 1:
                return BrowseFoodsListByFavoriteFragment.newInstance(BrowseFoodsListByFavoriteFragment
                    .createBundle(flag, mMealDate, mMealId, mMealType));

            case 2:
                return BrowseFoodsListByMineFragment.newInstance(BrowseFoodsListByMineFragment
                    .createBundle(flag, mMealDate, mMealId, mMealType));

            }
            return null;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
            case 0:
                return MyApplication.getInstance().getString(R.string.browse_by_recent);
            case 1:
                return MyApplication.getInstance().getString(R.string.browse_by_favorite);
            case 2:
                return MyApplication.getInstance().getString(R.string.browse_by_mine_foods);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the three cases handled in getItem and getPageTitle.
            return 3;
        }
    }

    /**
     * Leaves only when a meal id is set and creation succeeded. For example, mMealId 42 with
     * success exits, while mMealId -1 keeps the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.CreateFoodEvent event) {
        LOGD(TAG, "CreateFoodEvent received:");

        if (mMealId != -1 && event.mIsSuccessful) {
            exit();
        }
    }

    /**
     * Ignores results whose id differs from mUniqueId, so only lookups started from this screen
     * are handled. The waiting popup shown when the lookup started is dismissed first. Success
     * opens the food form, 404 means an unknown barcode and offers creation, and any other failure
     * shows a tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.GetFoodByBarcodeEvent event) {
        LOGD(TAG, "GetFoodByBarcodeEvent received:");

        if (event.mUniqueId == mUniqueId) {
            destroyCurrentDialog();

            if (event.mIsSuccessful) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.FOOD, FoodForm
                    .createBundle(event.mFood, mMealDate, mMealType, true, mMealId)));
            } else {
                if (event.mHttpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    createNewFood();
                } else {
                    showTipMessage(getString(R.string.error_get_food_by_barcode));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeReaderEvent event) {
        LOGD(TAG, "BarcodeEvent received.");

        // Accepts only FOOD_MAIN scans started from this screen, because onOptionsItemSelected
        // passes mUniqueId to the code reader.
        if (event.mScanType == CodeReaderActivity.ScanType.FOOD_MAIN && event.mUniqueIdSrc == mUniqueId) {
            mBarCode = event.mBarcode;

            if (NetworkUtils.isConnectivityAvailable()) {

                showWaitingPopup();

                // The job carries mUniqueId so that its GetFoodByBarcodeEvent can be matched back
                // to this screen.
                MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.getFoodByBarCode(mBarCode.content,
                    mMealDate, mMealType, mUniqueId));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    /**
     * Asks whether to create a food for the unknown barcode. The positive button opens the wizard
     * with the barcode content; cancel and negative do nothing. The dialog is held through a weak
     * reference in mCurrentDialogFragment.
     */
    private void createNewFood() {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.barcode_unknown))
            .setPositiveButtonText(getString(R.string.barcode_unknown_create_food)).setPositiveButtonTextColor(
                ContextCompat.getColor(getContext(), R.color.red)).setNegativeButtonText(getString(R.string.cancel))
            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                @Override
                public void onPositiveClick() {
                    UIUtils.startActivityFade(BrowseFoodsFragment.this,
                        FoodWizardActivity.newInstance(mMealDate, mMealType, mBarCode.content, mMealId));
                }

                @Override
                public void onCancelClick() {
                }

                @Override
                public void onNegativeClick() {
                }

            }).create());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browse_foods, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem = menu.findItem(R.id.menu_scan);
        // The scan item is visible only when the remote setup flag for the food barcode reader is
        // true.
        menuItem.setVisible(RemoteSetup.getSetup().getBooleanParam("FEATURE_BARCODE_READER_FOOD_ENABLED"));
    }

    /**
     * Returns true when scan, add or search was handled. It returns false for any other item, or
     * when the click filter blocks the click. Add opens the wizard with an empty barcode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mMultiClicksFilter.isClickEnable()) {
            if (item.getItemId() == R.id.menu_scan) {
                UIUtils.startActivityFade(this, CodeReaderActivity.newInstance(CodeReaderActivity
                    .createBundle(CodeReaderActivity.ScanType.FOOD_MAIN, mUniqueId)));
                return true;
            }

            if (item.getItemId() == R.id.menu_add) {
                UIUtils.startActivityFade(this,
                    FoodWizardActivity.newInstance(mMealDate, mMealType, "", mMealId));

                return true;
            }

            if (item.getItemId() == R.id.menu_search) {
                UIUtils.startActivityFade(this, SearchActivity.newInstance(SearchActivity.SearchType.FOOD,
                    BrowseFoodsListBySearchFragment.createBundle(mMealDate, mMealId, mMealType)));

                return true;
            }
        }

        return false;
    }

    @Override
    protected int getOffscreenPageLimit() {
        // With three tabs, a limit of 3 covers every other tab from any position.
        return 3;
    }
}
