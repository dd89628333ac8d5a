/*
 * Lists recently used foods and lets the user narrow them by meal type through a tappable header
 * above the list. At view creation the caller's meal type is kept in mOriginalMealType and the
 * working filter mMealType is set to ALL. The header subtitle is then updated and a delayed load
 * begins. Picking another type in the header dialog changes mMealType, relabels the header and
 * reloads. Opening a food still uses the original meal type, so the filter affects only what is
 * shown. The list is reloaded on non-cached food refreshes and on successful add-to-diary events.
 */
package com.nornetia.ui.food;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.meal.MealType;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.widget.list.stickyheader.HeaderListSimpleFilterView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @brief Fragment to Browse Foods List By Recent
 */
public class BrowseFoodsListByRecentFragment extends BaseBrowseFoodsListFragment
{
    // --------------------------------------------
    // Private Members
    // --------------------------------------------
    /** Static view header, shown above the list items */
    private HeaderListSimpleFilterView mStaticHeader;

    /**
     * Meal Type (default meal type in model {@link BaseBrowseFoodsListFragment}) should not be manipulated, in this
     * implementation allow the user to browse in <b>ALL</b> {@link MealType}
     * <p>We keep the old meal type here</p>
     */
    private MealType mOriginalMealType;

    // --------------------------------------------
    // Public API
    // --------------------------------------------
    public static Bundle createBundle(int position, String mealDate, long mealId, MealType mealType)
    {
        // Non-search bundle with the caller's tab position, like the other tab fragments.
        return createBundle(position, mealDate, mealId, mealType, false);
    }

    /**
     * Wraps the createBundle output as the fragment arguments.
     */
    public static com.nornetia.ui.food.BrowseFoodsListByRecentFragment newInstance(Bundle extras)
    {
        com.nornetia.ui.food.BrowseFoodsListByRecentFragment fragment = new com.nornetia.ui.food.BrowseFoodsListByRecentFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    // --------------------------------------------
    // Override Methods
    // --------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // mOriginalMealType must be copied before mMealType is overwritten, or the caller's meal
        // would be lost. refreshIntegratedFilters dereferences mStaticHeader, which is only
        // assigned in getStaticHeaderView, so the header has to exist by this point.
        super.onViewCreated(view, savedInstanceState);

        /* Keep the meal type given by the caller */
        mOriginalMealType = mMealType;
        /* All meal type for the first view */
        mMealType = MealType.ALL;
        // Shows the ALL label in the header subtitle before any data arrives.
        refreshIntegratedFilters();

        // The first request goes out with mMealType set to ALL.
        loadDataListWithDelay();
    }

    // --------------------------------------------
    // Implement Methods - BaseBrowseFoodsListFragment
    // --------------------------------------------
    @Override
    protected void sendRequest(String url, String query, List<UrlParameter> parameters)
    {
        // ALL is sent as null, while any other type is sent as itself. For example, ALL gives null
        // and a lunch filter gives the lunch type.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getRecentFoodsList(
                new RestApiNutrition.OnGetFoodsListListener()
                {
                    // --------------------------------------------
                    // Implement Methods - RestApiNutrition.OnGetFoodsListListener
                    // --------------------------------------------
                    @Override
                    public void onResult(Pagination pagination, FoodsList foodsList)
                    {
                        if (isAdded())
                        {
                            LogUtils.LOGD(TAG, "Successful to getFoodsList() by recent");
                            treatResponse(pagination, foodsList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException e)
                    {
                        if (isAdded())
                        {
                            LogUtils.LOGE(TAG, "Failed to getFoodsList() by recent " + e.toString(), e);
                            showLoadingDataFailed(e);
                        }
                    }
                }, url, mMealType == MealType.ALL ? null : mMealType);

    }

    /**
     * localId is used as an index into the adapter's data, and the element is cast to FoodPreview.
     * The form receives mOriginalMealType, not the header filter. So browsing the breakfast
     * recents from a dinner entry still opens the food for dinner.
     */
    @Override
    protected void onItemClick(int localId)
    {
        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.FOOD,
                FoodForm.createBundle((FoodPreview) mItemFoodAdapter.getData().get(localId), mMealDate, mOriginalMealType,
                        true, mMealId)));
    }

    /**
     * Builds the header and stores it in mStaticHeader for refreshIntegratedFilters. A tap that
     * passes the multi-click filter opens a single-choice meal dialog. The dialog is held only
     * through a WeakReference in mCurrentDialogFragment.
     */
    @Override
    protected View getStaticHeaderView()
    {
        mStaticHeader = new HeaderListSimpleFilterView(getContext());
        mStaticHeader.setTitle(getString(R.string.filter_by));
        mStaticHeader.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable())
            {
                //
                // Show Meal List Dialog
                //

                ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
                // Labels and values come from the same two MealType calls with matching flags, so
                // each label pairs with its value. The current mMealType value is preselected.
                mCurrentDialogFragment =
                        new WeakReference<>(
                                builder.setTitle(getString(R.string.meal))
                                        .setItems(MealType.toStringArray(false, true), MealType.getValues(false, true))
                                        .setCurrentSelection(mMealType.getValue())
                        .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener()
                        {
                            @Override
                            public void onChoiceSelected(int selection)
                            {
                                // If the meal type is different, refresh data
                                if (mMealType == null || mMealType.getValue() != selection)
                                {
                                    // selection is one of the values from getValues, mapped back
                                    // with fromInteger. Picking the value that is already active
                                    // skips this block, so no reload happens. A different pick
                                    // updates the subtitle and then reloads with a delay argument
                                    // of 150.
                                    mMealType = MealType.fromInteger(selection);
                                    refreshIntegratedFilters();
                                    loadDataListWithDelay(150);
                                }
                            }

                            // Cancel and clear leave the filter and the list unchanged.
                            @Override
                            public void onCancelClick()
                            {
                                // Nothing
                            }

                            @Override
                            public void onClearClick()
                            {
                                // Nothing
                            }
                        }).create());
            }
        });

        return mStaticHeader;
    }

    /**
     * Handle Integrated {@link HeaderListSimpleFilterView}
     */
    private void refreshIntegratedFilters()
    {
        // Needs both mMealType and mStaticHeader to be non-null; the subtitle shows the filter's
        // toString.
        mStaticHeader.setSubTitle(mMealType.toString());
    }

    /**
     * A changed food may now belong under any meal filter, so the list is fetched again rather
     * than edited in place. Cached events and idLocal -1 are skipped.
     */
    @Override
    protected void onEventRefreshFood(int idLocal, boolean isFavorite, boolean isEventFromCache)
    {
        //
        // WARNING: Do not apply refresh locally, integrated filter do not used, a food can go in every lists
        //
        if (!isEventFromCache && idLocal != -1)
        {
            loadDataList();
        }
    }

    // --------------------------------------------
    // Implement Methods - FoodJob Event
    // --------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.AddFoodIntoDiaryEvent event)
    {
        // A successful add to the diary can change which foods count as recent, so the list is
        // reloaded. Failures are ignored.
        LogUtils.LOGD(TAG, "AddFoodIntoDiaryEvent received:");

        /* Refresh if job is a success */
        if (event.mIsSuccessful)
        {
            loadDataList();
        }
    }

    @Override
    protected String getNoResultTitle()
    {
        return getString(R.string.browse_food_by_recent_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle()
    {
        return getString(R.string.browse_food_by_recent_no_result_subtitle);
    }

    /**
     * Button label for the empty-state action that opens the search screen.
     */
    @Override
    protected String getNoDataAvailableActionTitle()
    {
        return getString(R.string.search);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener()
    {
        // Maps ALL to null in the same way as sendRequest before building the search bundle.
        // Unlike the other tabs, this listener has no multi-click check.
        return (View v) -> UIUtils.startActivityFade(getActivity(),
                SearchActivity.newInstance(SearchActivity.SearchType.FOOD,
                        BrowseFoodsListBySearchFragment.createBundle(mMealDate, mMealId, mMealType == MealType.ALL ? null : mMealType)));
    }
}
