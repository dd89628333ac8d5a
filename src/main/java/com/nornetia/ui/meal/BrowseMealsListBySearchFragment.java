/*
 * Shows meals matching a typed name, on top of the inherited browse list. The inherited list logic
 * calls sendRequest, which starts a nutrition API meal-list request and passes the page or the
 * error back to treatResponse or showLoadingDataFailed. Choosing a meal posts a SelectMealEvent.
 * This fragment closes when such an event reaches it, or when an AddMealIntoDiaryEvent reports
 * success. When a search finds nothing, the action button opens the meal wizard prefilled with the
 * current query.
 */
package com.nornetia.ui.meal;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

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
import com.nornetia.ui.event.SelectMealEvent;
import com.nornetia.ui.meal.wizard.MealWizardActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseMealsListBySearchFragment extends BaseBrowseMealsListFragment {

    public static final String NAME = "BrowseMealsListBySearchFragment";

    private static final String TAG = makeLogTag(BrowseMealsListBySearchFragment.class);

    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Delegates to the inherited six-argument builder, fixing its first argument at -1 and its
     * fifth at true.
     */
    public static Bundle createBundle(final String mealDate, final long mealId, final MealType mealType, final boolean adding) {
        return createBundle(-1, mealDate, mealId, mealType, true, adding);
    }


    public static BrowseMealsListBySearchFragment newInstance(final Bundle arguments) {
        BrowseMealsListBySearchFragment fragment = new BrowseMealsListBySearchFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> params) {
        // Cancels any earlier request first so only the latest search delivers results; keeping
        // the handle in mNetworkPendingGetRequest lets the next call cancel this one.
        cancelPendingGetRequest();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getMealsList(new RestApiNutrition.OnGetMealsListListener() {

            @Override
            public void onResult(final Pagination pagination, final MealsList foods) {
                // Results that arrive after the fragment is detached are dropped, because
                // treatResponse and getString would have no host to work against.
                if (isAdded()) {
                    LOGD(TAG, "Successful to getMealsList() by name " + searchQuery);
                    treatResponse(pagination, foods);
                }
            }


            @Override
            public void onFailure(GenericException ex) {
                if (isAdded()) {
                    LOGE(TAG, "Failed to getMealsList() by name " + searchQuery + " " + ex.toString(), ex);
                    showLoadingDataFailed(ex);
                }
            }

        }, url, searchQuery);
    }


    @Override
    protected void refreshMealsList() {
        // Keeps the query, clears mQuery and runs the search again, so loadDataList starts while
        // mQuery is null rather than already equal to the query it is given.
        final String bck_query = mQuery;
        mQuery = null;
        onStartSearchQuery(bck_query);
    }


    @Override
    public void onStartSearchQuery(final String query) {
        loadDataList(query);
    }


    @Override
    public void selectMeal(MealPreview meal, boolean showPopup) {
        // mMealType is the type carried in this fragment's arguments; the fragment's own
        // SelectMealEvent handler then closes it.
        EventBus.getDefault().post(new SelectMealEvent(meal, mMealType, showPopup));
    }


    @Subscribe
    public void onEvent(SelectMealEvent event) {
        LOGD(TAG, "SelectMealEvent received:");
        exit();
    }


    /**
     * This method is called on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.AddMealIntoDiaryEvent event) {
        LOGD(TAG, "AddMealIntoDiaryEvent received:");
        // A failed diary insert leaves the list open so the user can pick again.
        if (event.mIsSuccessful) {
            exit();
        }
    }


    @Override
    protected String getDefaultTitle() {
        return getString(R.string.browse_filter_by_meal_name_title);
    }


    @Override
    protected String getDefaultSubTitle() {
        return getString(R.string.browse_filter_by_meal_name_subtitle);
    }


    @Override
    protected String getNoResultTitle() {
        return getString(R.string.browse_filter_by_meal_name_no_result_title);
    }


    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.browse_filter_by_meal_name_no_result_subtitle);
    }


    @Override
    protected int getInitIcon() {
        return R.drawable.ic_big_search;
    }


    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        return (v) -> {
            // Acts only when mMultiClicksFilter.isClickEnable() allows it. The current mQuery
            // seeds the wizard, and the fragment exits right after launching it.
            if (mMultiClicksFilter.isClickEnable()) {
                UIUtils.startActivityFade(BrowseMealsListBySearchFragment.this, MealWizardActivity.newInstance(mQuery, mMealDate, mMealType));
                exit();
            }
        };
    }


    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.create_new_meal);
    }

}
