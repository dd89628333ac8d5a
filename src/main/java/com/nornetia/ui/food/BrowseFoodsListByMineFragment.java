/*
 * Lists the foods created by the user, as a tab of the base food browser. The first load is
 * scheduled once the view exists. sendRequest asks the nutrition API for this list and routes the
 * result to treatResponse or showLoadingDataFailed while the fragment is attached. The list is
 * reloaded in full after a successful food creation event or a non-cached refresh for a known
 * food. The empty-state button opens the food creation wizard with the current meal context and
 * query.
 */
package com.nornetia.ui.food;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.meal.MealType;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.food.wizard.FoodWizardActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @brief Fragment to Browse Foods List By Mine
 */
public class BrowseFoodsListByMineFragment extends BaseBrowseFoodsListFragment
{
    // --------------------------------------------
    // Public API
    // --------------------------------------------
    public static Bundle createBundle(int position, String mealDate, long mealId, MealType mealType)
    {
        // Uses the same non-search flag (false) as the other tab fragments.
        return createBundle(position, mealDate, mealId, mealType, false);
    }

    /**
     * The bundle from createBundle becomes the fragment arguments.
     */
    public static com.nornetia.ui.food.BrowseFoodsListByMineFragment newInstance(Bundle extras)
    {
        com.nornetia.ui.food.BrowseFoodsListByMineFragment fragment = new com.nornetia.ui.food.BrowseFoodsListByMineFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    // --------------------------------------------
    // Override Methods
    // --------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Base setup first, then the delayed first load.
        super.onViewCreated(view, savedInstanceState);

        /* First data download */
        loadDataListWithDelay();
    }

    // --------------------------------------------
    // Implement Methods - BaseBrowseFoodsListFragment
    // --------------------------------------------
    @Override
    protected void sendRequest(String url, String query, List<UrlParameter> parameters)
    {
        // Unlike the favorite and recent tabs, only the url is passed here and no meal type, so
        // the list does not change with mMealType.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getMineFoodsList(new RestApiNutrition.OnGetFoodsListListener()
        {
            // --------------------------------------------
            // Implement Methods - RestApiNutrition.OnGetFoodsListListener
            // --------------------------------------------
            @Override
            public void onResult(Pagination pagination, FoodsList foodsList)
            {
                // The isAdded check skips UI work when the fragment has left its activity before
                // the response comes back.
                if (isAdded())
                {
                    LogUtils.LOGD(TAG, "Successful to getFoodsList() by mine");
                    treatResponse(pagination, foodsList);
                }
            }

            @Override
            public void onFailure(GenericException e)
            {
                if (isAdded())
                {
                    LogUtils.LOGE(TAG, "Failed to getFoodsList() by mine " + e.toString(), e);
                    showLoadingDataFailed(e);
                }
            }
        }, url);
    }

    /**
     * Nothing is patched locally; any edit to a known food triggers a full reload. Cached events
     * and idLocal -1 are ignored. For example, (5, true, false) reloads, while (5, true, true) and
     * (-1, false, false) do nothing.
     */
    @Override
    protected void onEventRefreshFood(int idLocal, boolean isFavorite, boolean isEventFromCache)
    {
        if (!isEventFromCache && idLocal != -1)
        {
            loadDataList();
        }
    }

    // --------------------------------------------
    // Implement Methods - FoodJob Event
    // --------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.CreateFoodEvent event)
    {
        // Delivered on the main thread by EventBus, so loadDataList may touch views directly. A
        // failed creation leaves the list as it is.
        LogUtils.LOGD(TAG, "CreateFoodEvent received:");

        /* Refresh if job is a success */
        if (event.mIsSuccessful)
        {
            loadDataList();
        }
    }

    @Override
    protected String getNoResultTitle()
    {
        return getString(R.string.browse_food_by_mine_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle()
    {
        return getString(R.string.browse_food_by_mine_no_result_subtitle);
    }

    /**
     * The wizard gets the current date, type, meal id and mQuery, so any typed text can seed the
     * new food. It is started from the fragment itself, where the favorite tab uses getActivity().
     */
    @Override
    protected View.OnClickListener getNoDataAvailableActionListener()
    {
        return v -> {
            if (mMultiClicksFilter.isClickEnable())
            {
                //
                // Show Wizard Create Food
                //
                UIUtils.startActivityFade(this, FoodWizardActivity.newInstance(mMealDate,
                        mMealType, mMealId, mQuery));
            }
        };
    }

    /**
     * Label for the same empty-state button whose listener opens the creation wizard.
     */
    @Override
    protected String getNoDataAvailableActionTitle()
    {
        return getString(R.string.create_new_food);
    }
}
