/*
 * Lists foods suggested as alternatives to one original food. The arguments come in one of two
 * shapes: a full food context, or a plain food preview with a meal type and an alternative flag.
 * onViewCreated derives the food id, meal type and subtitle from whichever shape is present, then
 * starts a delayed load. sendRequest asks the nutrition API for alternatives of mFoodId and
 * converts the reply into an ordinary foods list for the shared treatResponse handling. Tapping a
 * row opens the food form with the context and flag attached.
 */
package com.nornetia.ui.food;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.food.AlternativeFoodsList;
import com.nornetia.model.food.FoodContext;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

public class BrowseFoodsListByAlternativeFragment extends BaseBrowseFoodsListFragment {

    /**
     * Is false unless "food_alternative" was supplied, which only the second createBundle does.
     */
    private boolean mIsAlternative;
    /**
     * Is null when the fragment was built from a plain food preview; it is passed to FoodForm
     * either way.
     */
    private FoodContext mFoodContext;

    /**
     * In this shape, the food id and the meal type are both taken from the context.
     */
    public static Bundle createBundle(String date, FoodContext foodContext) {
        Bundle bundle = new Bundle();
        bundle.putString("meal_date", date);
        bundle.putByteArray("food_ctx", ParcelableUtils.marshall(foodContext));

        return bundle;
    }

    /**
     * mealType must be non-null because getValue is called on it.
     */
    public static Bundle createBundle(String date, MealType mealType, FoodPreview originalFood, boolean isAlternative) {
        Bundle bundle = new Bundle();
        bundle.putInt("meal_type", mealType.getValue());
        bundle.putString("meal_date", date);
        bundle.putByteArray("food", ParcelableUtils.marshall(originalFood));
        bundle.putBoolean("food_alternative", isAlternative);

        return bundle;
    }

    public static BrowseFoodsListByAlternativeFragment newInstance(Bundle arg) {
        BrowseFoodsListByAlternativeFragment frag = new BrowseFoodsListByAlternativeFragment();
        frag.setArguments(arg);

        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arg = getArguments();

        String foodName;

        // A food context, when present, takes precedence over the "food" preview key.
        if (arg.containsKey("food_ctx")) {
            mFoodContext = ParcelableUtils.unmarshall(arg.getByteArray("food_ctx"), FoodContext.CREATOR);
            foodName = mFoodContext.originalFood.food.name;
            mFoodId = mFoodContext.originalFood.food.id;
            mMealType = mFoodContext.meal.mealType;
        } else {
            FoodPreview originalFood = ParcelableUtils.unmarshall(arg.getByteArray("food"), FoodPreview.CREATOR);
            foodName = originalFood.name;
            mFoodId = originalFood.id;
            mMealType = MealType.fromInteger(arg.getInt("meal_type"));
        }

        mIsAlternative = arg.getBoolean("food_alternative", false);

        setTitle(getString(R.string.alternative_foods));
        setSubtitle(foodName);

        // Runs after mFoodId is set, because sendRequest uses it to build the query.
        loadDataListWithDelay();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameterList) {
        // The reply is converted with convertToFoodsList so the base list handling can treat it
        // like any foods page. Both callbacks do nothing once the fragment is no longer added.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition()
            .getAlternativeFoodsList(new RestApiNutrition.OnGetAlternativeFoodsListListener() {
                @Override
                public void onResult(Pagination pagination, AlternativeFoodsList alternativeFoodsList) {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getAlternativeFoodsList() #" + mFoodId);

                        treatResponse(pagination, alternativeFoodsList.convertToFoodsList());
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getAlternativeFoodsList() #" + mFoodId + " " + exception.toString(),
                            exception);

                        showLoadingDataFailed(exception);
                    }
                }
            }, url, mFoodId);

    }

    @Override
    protected void onItemClick(int selectedFoodIndex) {
        // The row index selects a FoodPreview from the adapter data. It opens with the stored
        // context and alternative flag.
        UIUtils.startActivityFade(this, GenericActivity
            .newInstance(GenericActivity.GenericType.FOOD, FoodForm.createBundle((FoodPreview) mItemFoodAdapter.getData().get(selectedFoodIndex),
                mMealDate, mMealType, false, mMealId, mFoodContext, mIsAlternative)));
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.browse_foods_by_alternative_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.browse_foods_by_alternative_no_result_subtitle);
    }

    /**
     * Reloads only after a successful action on a real food. For example, foodId 7 with no failure
     * reloads, while foodId -1 or a failed action does nothing.
     */
    @Override
    protected void onEventRefreshFood(int foodId, boolean isFavorite, boolean actionFailed) {
        if (!actionFailed && foodId != -1) {
            loadDataList();
        }
    }

}
