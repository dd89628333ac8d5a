/*
 * Lists the user's own meals as the second tab of the browse screen. It starts loading once its
 * view is set up, fetching through getMealsList with no meal-type filter. After a successful
 * meal-creation event it reloads. When the list is empty it offers an action that opens the meal
 * wizard, seeded with the current query, date and type. Selecting a meal posts a SelectMealEvent,
 * and BrowseMealsFragment reacts to that event by closing.
 */
package com.nornetia.ui.meal;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.meal.MealsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemMealAdapter;
import com.nornetia.ui.event.SelectMealEvent;
import com.nornetia.ui.meal.wizard.MealWizardActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * {@link BaseBrowseMealsListFragment} list personal Meals
 * Offers to create a new Meal when the list is empty
 * Search meals by Name
 */
public class BrowseMealsListByMineFragment extends BaseBrowseMealsListFragment {


    /**
     * A separate click filter from the base class's private one, used only by the empty-state
     * action.
     */
    final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    public static Bundle createBundle(int position, String mealDate, long mealId, MealType mealType, final boolean withMealSelection) {
        // Always builds a non-search bundle (fromSearch false).
        return createBundle(position, mealDate, mealId, mealType, false, withMealSelection);
    }

    public static BrowseMealsListByMineFragment newInstance(Bundle bundle) {
        BrowseMealsListByMineFragment fragment = new BrowseMealsListByMineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs only after the base setup has built the adapter and list.
        loadDataListWithDelay();
    }

    @Override
    protected ItemMealAdapter createItemAdapter() {
        // Unlike the base adapter, this one is also given mMealId.
        return new ItemMealAdapter(mUniqueId, getContext(), mWithMealSelection, mMealId, mDataList, this);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The pending request is kept in mNetworkPendingGetRequest; the null last argument means
        // no meal-type filter.
        mNetworkPendingGetRequest =   getWebServicesModule().provideRestApiNutrition().getMealsList(new RestApiNutrition.OnGetMealsListListener() {
            @Override
            public void onResult(Pagination pagination, MealsList items) {
                // Results that arrive after the fragment is detached are dropped, because handling
                // them needs an attached fragment.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getMealsList() by all");
                    treatResponse(pagination, items);
                }
            }

            @Override
            public void onFailure(GenericException e) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getMealsList() by all" + e.toString(), e);
                    showLoadingDataFailed(e);
                }
            }
        }, url, null);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.CreateMealEvent event) {
        LogUtils.LOGD(TAG, "CreateMealEvent received");
        // Only successful creations trigger a reload; failed ones leave the list as it is.
        if (event.mIsSuccessful) {
            loadDataList();
        }
    }

    @Override
    protected String getNoResultTitle() {
        return this.getString(R.string.browse_filter_by_meal_name_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return this.getString(R.string.browse_filter_by_meal_name_no_result_subtitle);
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.create_new_meal);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The filter decides whether this press may launch the wizard.
        return v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // New Meal
                UIUtils.startActivityFade(this, MealWizardActivity.newInstance(mQuery, mMealDate, mMealType));
            }
        };
    }

    @Override
    public void selectMeal(MealPreview meal, boolean addMeal) {
        // Posts the chosen meal with this screen's type and the add flag.
        EventBus.getDefault().post(new SelectMealEvent(meal, mMealType, addMeal));
    }
}
