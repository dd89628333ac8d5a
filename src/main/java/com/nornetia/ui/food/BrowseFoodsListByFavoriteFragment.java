/*
 * Lists the user's favorite foods for the meal passed in its arguments, as one tab of the base
 * food browser. Once the view exists it schedules the first load. The base class then calls
 * sendRequest, and its listener passes either a page to treatResponse or an error to
 * showLoadingDataFailed. Refresh events either drop an unfavorited row in place or reload
 * everything. The empty-state button opens the food search screen for the same meal date, id and
 * type.
 */
package com.nornetia.ui.food;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.meal.MealType;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

/**
 * @brief Fragment to Browse Foods List By Favorite
 */
public class BrowseFoodsListByFavoriteFragment extends BaseBrowseFoodsListFragment
{
    // --------------------------------------------
    // Public API
    // --------------------------------------------
    public static Bundle createBundle(int position, String mealDate, long mealId, MealType mealType)
    {
        // Passes false for the flag that the search fragment sets to true, keeping the tab
        // position given by the caller.
        return createBundle(position, mealDate, mealId, mealType, false);
    }

    /**
     * Attaches the bundle built by createBundle as the fragment arguments before the fragment is
     * handed back.
     */
    public static com.nornetia.ui.food.BrowseFoodsListByFavoriteFragment newInstance(Bundle extras)
    {
        com.nornetia.ui.food.BrowseFoodsListByFavoriteFragment fragment = new com.nornetia.ui.food.BrowseFoodsListByFavoriteFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    // --------------------------------------------
    // Override Methods
    // --------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The base view setup runs before the first delayed load is queued.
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
        // The returned handle goes into mNetworkPendingGetRequest. The current meal type is sent
        // along with the url, so the favorites shown depend on mMealType.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getFavoriteFoodsList(new RestApiNutrition.OnGetFoodsListListener()
        {
            // --------------------------------------------
            // Implement Methods - RestApiNutrition.OnGetFoodsListListener
            // --------------------------------------------
            @Override
            public void onResult(Pagination pagination, FoodsList foodsList)
            {
                // The response can arrive after the fragment has been detached, and getString or
                // list updates need an attached fragment, so both callbacks do nothing in that
                // case.
                if (isAdded())
                {
                    LogUtils.LOGD(TAG, "Successful to getFoodsList() by favorite");
                    treatResponse(pagination, foodsList);
                }
            }

            @Override
            public void onFailure(GenericException e)
            {
                if (isAdded())
                {
                    LogUtils.LOGE(TAG, "Failed to getFoodsList() by favorite " + e.toString(), e);
                    showLoadingDataFailed(e);
                }
            }
        }, url, mMealType);
    }

    /**
     * An idLocal of -1 marks a change made outside the app. isEventFromCache plays no part here.
     * For example, idLocal 12 with isFavorite false removes row 12 and then checks for an empty
     * list. idLocal 12 with isFavorite true changes nothing, because no new row is inserted
     * locally.
     */
    @Override
    protected void onEventRefreshFood(int idLocal, boolean isFavorite, boolean isEventFromCache)
    {
        if (idLocal != -1)
        {
            if (!isFavorite)
            {
                /* Refresh list if food is not favorite anymore */
                mItemFoodAdapter.removeData(idLocal);

                /* Refresh if no data available */
                refreshIfNoDataAvailable();
            }
        }
        /* Element changed outside app */
        else
        {
            // Without a local id the affected row cannot be found, so the whole list is fetched
            // again.
            loadDataList();
        }
    }

    @Override
    protected String getNoResultTitle()
    {
        return getString(R.string.browse_food_by_favorite_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle()
    {
        return getString(R.string.browse_food_by_favorite_no_result_subtitle);
    }

    @Override
    protected String getNoDataAvailableActionTitle()
    {
        return getString(R.string.search);
    }

    /**
     * mMultiClicksFilter lets only one of several quick taps through, so one search screen opens
     * rather than several.
     */
    @Override
    protected View.OnClickListener getNoDataAvailableActionListener()
    {
        return v -> {
            if (mMultiClicksFilter.isClickEnable())
            {
                UIUtils.startActivityFade(getActivity(), SearchActivity.newInstance(SearchActivity.SearchType.FOOD,
                        BrowseFoodsListBySearchFragment.createBundle(mMealDate, mMealId, mMealType)));
            }
        };
    }
}
