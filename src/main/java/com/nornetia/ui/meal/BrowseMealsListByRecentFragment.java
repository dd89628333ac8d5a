/*
 * Lists recently used meals as the first tab of the browse screen. It starts loading once its view
 * is set up, fetching through getRecentMealsList and passing the screen's meal type as a filter.
 * After a meal is successfully added into the diary it reloads. Selecting a meal posts a
 * SelectMealEvent with the meal, the type and the add flag.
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
import com.nornetia.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * {@link BaseBrowseMealsListFragment} list Recent Meal
 * Search meals by Name
 */
public class BrowseMealsListByRecentFragment extends BaseBrowseMealsListFragment {

    public static Bundle createBundle(int position, String mealDate, long mealId, MealType mealType, final boolean withMealSelection) {
        // Always builds a non-search bundle (fromSearch false).
        return createBundle(position, mealDate, mealId, mealType, false, withMealSelection);
    }

    public static BrowseMealsListByRecentFragment newInstance(Bundle bundle) {
        BrowseMealsListByRecentFragment fragment = new BrowseMealsListByRecentFragment();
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
        // Like the mine tab, the adapter also receives mMealId.
        return new ItemMealAdapter(mUniqueId, getContext(), mWithMealSelection, mMealId, mDataList, this);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // mMealType is passed to the request and may be null when the screen was opened without a
        // type.
        mNetworkPendingGetRequest =   getWebServicesModule().provideRestApiNutrition().getRecentMealsList(new RestApiNutrition.OnGetMealsListListener() {
            @Override
            public void onResult(Pagination pagination, MealsList items) {
                // Responses that arrive after detachment are ignored.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getMealsList() by recent");
                    treatResponse(pagination, items);
                }
            }

            @Override
            public void onFailure(GenericException e) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getMealsList() by recent " + e.toString(), e);
                    showLoadingDataFailed(e);
                }
            }
        }, url, mMealType);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.AddMealIntoDiaryEvent event) {
        LogUtils.LOGD(TAG, "AddMealIntoDiaryEvent received:");
        // Only a successful diary addition reloads the list.
        if (event.mIsSuccessful) {
            loadDataList();
        }
    }

    @Override
    protected String getNoResultTitle() {
        return this.getString(R.string.browse_meal_by_recent_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return this.getString(R.string.browse_meal_by_recent_no_result_subtitle);
    }

    @Override
    public void selectMeal(MealPreview meal, boolean addMeal) {
        // The posted event also makes BrowseMealsFragment close.
        EventBus.getDefault().post(new SelectMealEvent(meal, mMealType, addMeal));
    }
}
