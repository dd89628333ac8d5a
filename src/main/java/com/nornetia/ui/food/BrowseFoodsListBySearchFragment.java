/*
 * Searches foods by the text the user types and shows the matching page in the base food list.
 * Each onStartSearchQuery passes the text to loadDataList. The base class then calls sendRequest,
 * which cancels any pending request before sending the new one. A non-cached refresh for a known
 * food reruns the current query. Successful add-to-diary or food-creation events close the screen
 * through exit(). The empty-state button hands the current query to the food creation wizard and
 * closes this screen too.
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
 * @brief Fragment to Browse Foods List By Search
 */
public class BrowseFoodsListBySearchFragment extends BaseBrowseFoodsListFragment
{
    /**
     * Hides the inherited TAG, so log lines from this class carry a tag made from its own class.
     */
    private static final String TAG = LogUtils.makeLogTag(BrowseFoodsListBySearchFragment.class);

    public static final String NAME = "BrowseFoodsListBySearchFragment";

    // --------------------------------------------
    // Public API
    // --------------------------------------------
    public static Bundle createBundle(String mealDate, long mealId, MealType mealType)
    {
        // Position -1 and a true flag, whereas the tab fragments pass a real position and false.
        return createBundle(-1, mealDate, mealId, mealType, true);
    }

    /**
     * The createBundle output becomes the fragment arguments.
     */
    public static com.nornetia.ui.food.BrowseFoodsListBySearchFragment newInstance(Bundle extras)
    {
        com.nornetia.ui.food.BrowseFoodsListBySearchFragment fragment = new com.nornetia.ui.food.BrowseFoodsListBySearchFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    // --------------------------------------------
    // Implement Methods - BaseBrowseFoodsListFragment
    // --------------------------------------------
    @Override
    protected void sendRequest(String url, final String searchQuery, List<UrlParameter> parameters)
    {
        /* Cancel the last request */
        cancelPendingGetRequest();

        // The pending request is cancelled just above this line, so only the latest search has a
        // live handle in mNetworkPendingGetRequest. -1L and searchQuery are sent with the url.
        // searchQuery is final so the listener can put it in its log lines.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getFoodsList(new RestApiNutrition.OnGetFoodsListListener()
        {
            // --------------------------------------------
            // Implement Methods - RestApiNutrition.OnGetFoodsListListener
            // --------------------------------------------
            @Override
            public void onResult(Pagination pagination, FoodsList foodsList)
            {
                // Results or errors for a detached fragment are dropped.
                if (isAdded())
                {
                    LogUtils.LOGD(TAG, "Successful to getFoodsList() by name " + searchQuery);
                    treatResponse(pagination, foodsList);
                }
            }

            @Override
            public void onFailure(GenericException e)
            {
                if (isAdded())
                {
                    LogUtils.LOGE(TAG, "Failed to getFoodsList() by name " + searchQuery + " " + e.toString(), e);
                    showLoadingDataFailed(e);
                }
            }
        }, url, -1L, searchQuery);
    }

    /**
     * The query is rerun through onStartSearchQuery with mQuery nulled first. For example, if
     * mQuery is "rice", oldQuery keeps "rice", mQuery becomes null, and then loadDataList("rice")
     * runs.
     */
    @Override
    protected void onEventRefreshFood(int idLocal, boolean isFavorite, boolean isEventFromCache)
    {
        if (!isEventFromCache && idLocal != -1)
        {
            /* To refresh the current search */
            String oldQuery = mQuery;
            mQuery = null;
            onStartSearchQuery(oldQuery);
        }
    }

    /**
     * Entry point for search text; the text goes straight to loadDataList without any filtering.
     */
    @Override
    public void onStartSearchQuery(String query)
    {
        loadDataList(query);
    }

    // --------------------------------------------
    // Implement Methods - FoodJob Event
    // --------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.AddFoodIntoDiaryEvent event)
    {
        // A successful add to the diary closes the search screen, while a failure keeps it open.
        LogUtils.LOGD(TAG, "AddFoodIntoDiaryEvent received:");

        /* Exit if job is a success */
        if (event.mIsSuccessful)
        {
            exit();
        }
    }

    // --------------------------------------------
    // Override Methods - BaseBrowseFoodsListFragment
    // --------------------------------------------
    @Override
    protected String getDefaultTitle()
    {
        // Title shown before any query has been run.
        return getString(R.string.browse_filter_by_food_name_title);
    }

    @Override
    protected String getDefaultSubTitle()
    {
        return getString(R.string.browse_filter_by_food_name_subtitle);
    }

    @Override
    protected String getNoResultTitle()
    {
        return getString(R.string.browse_filter_by_food_name_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle()
    {
        return getString(R.string.browse_filter_by_food_name_no_result_subtitle);
    }

    @Override
    protected int getInitIcon()
    {
        // Large search icon for the initial empty state.
        return R.drawable.ic_big_search;
    }

    /**
     * Starts the wizard with mQuery as the seed text and then calls exit(), so this screen closes
     * once the creation flow begins.
     */
    @Override
    protected View.OnClickListener getNoDataAvailableActionListener()
    {
        return v -> {
            if (mMultiClicksFilter.isClickEnable())
            {
                //
                // Show Wizard Create Food with query
                //
                UIUtils.startActivityFade(this, FoodWizardActivity.newInstance(mMealDate,
                        mMealType, mMealId, mQuery));
                exit();
            }
        };
    }

    @Override
    protected String getNoDataAvailableActionTitle()
    {
        // Label for the wizard button shown when a search finds nothing.
        return getString(R.string.create_new_food);
    }

    // --------------------------------------------
    // Implement Methods - FoodJob Event
    // --------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.CreateFoodEvent event)
    {
        // A successful food creation also closes this screen. The same exit happens on a
        // successful add to the diary.
        LogUtils.LOGD(TAG, "CreateFoodEvent received:");

        /* Exit if job is a success */
        if (event.mIsSuccessful)
        {
            exit();
        }
    }
}
