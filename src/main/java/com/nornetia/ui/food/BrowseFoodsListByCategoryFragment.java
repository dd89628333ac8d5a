/*
 * Walks the food category tree one level at a time, either to browse foods or to pick a category.
 * Category levels load through background jobs and their bus events. Foods of an end category load
 * through sendRequest. The back key and onBackPressed climb to the parent level through a
 * parent-category job, and finish the activity at the root. When a category id is passed in
 * (anything but -1), the screen acts as a picker: the adapter's selectCategory callback posts the
 * choice and closes the screen, and the delete item posts a null choice.
 */
package com.nornetia.ui.food;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.BaseModel;
import com.nornetia.model.food.FoodCategory;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.food.FoodsList;
import com.nornetia.model.meal.MealType;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemFoodAdapter;
import com.nornetia.ui.event.CreateFoodEvent;
import com.nornetia.ui.event.RefreshFoodCategoriesEvent;
import com.nornetia.ui.event.SelectFoodCategoryEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseFoodsListByCategoryFragment extends BaseBrowseFoodsListFragment implements ItemFoodAdapter.ItemFoodListener {

    private static final String BUNDLE_KEY_CATEGORY_ID = "category_id";

    /**
     * Id of the category whose children are on screen, or -1 at the root. Back navigation and
     * CreateFoodEvent matching both depend on it.
     */
    private long mCurrentCategoryParentId = -1;
    /**
     * Is -1 for plain browsing. Any other value is passed to the adapter and makes end categories
     * non-browsable here.
     */
    private long mCategorySelectedId = -1;
    /**
     * Is true while categories are listed. The foods callbacks drop their results in that mode, so
     * a late foods reply cannot overwrite a category list.
     */
    private boolean mIsCategoryList = true;

    private MenuItem mItemMenuDeleteCategory;

    /**
     * mealType must be non-null because getValue is called on it.
     */
    public static Bundle createBundle(String date, MealType mealType, long categoryId, long dataId) {
        Bundle bundle = new Bundle();
        bundle.putInt("meal_type", mealType.getValue());
        bundle.putString("meal_date", date);
        bundle.putLong(BUNDLE_KEY_CATEGORY_ID, categoryId);
        bundle.putLong("data_id", dataId);

        return bundle;
    }

    public static BrowseFoodsListByCategoryFragment newInstance(Bundle arg) {
        BrowseFoodsListByCategoryFragment frag = new BrowseFoodsListByCategoryFragment();
        frag.setArguments(arg);

        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before super.onViewCreated so that createAdapter can already hand it to the
        // adapter.
        mCategorySelectedId = getArguments().getLong(BUNDLE_KEY_CATEGORY_ID, -1);

        // activate the menu button for this fragment
        setHasOptionsMenu(true);

        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            // The root view must be focusable and focused to receive key events. On key release,
            // back goes up one level and is consumed; other keys pass through.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    goPreviousCategories();
                    return true;
                } else {
                    return false;
                }
            });
        }

        // Starts at the root: a null category sets the parent id to -1.
        showFoodCategories(null);
    }

    @Override
    protected ItemFoodAdapter createAdapter() {
        return new ItemFoodAdapter(mUniqueId, getContext(), mDataList, mCategorySelectedId, false, false, this);
    }

    @Override
    public void showFood(FoodPreview foodPreview) {
        // did nothing
    }

    @Override
    public void showOverflowMenu(View v, int rowPosition, FoodPreview item) {
        // did nothing
    }

    /**
     * Closes the screen, then broadcasts the chosen category; null is the delete choice from the
     * menu.
     */
    @Override
    public void selectCategory(FoodCategory foodCategory) {
        exit();

        // broadcast result
        EventBus.getDefault().post(new SelectFoodCategoryEvent(foodCategory));
    }

    /**
     * Clears the list before asking for the parent, so the old level disappears while the job
     * runs. The category carried by GetParentFoodCategoryEvent then becomes the new level, with
     * null meaning the root. At the root, the activity is finished instead.
     */
    private void goPreviousCategories() {
        if (mCurrentCategoryParentId != -1) {
            clearPreviousResult();
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob
                .getParentFoodCategory(mCurrentCategoryParentId));
        } else {
            UIUtils.finishActivity(this);
        }

    }

    @Override
    public boolean onBackPressed(boolean vibrate) {
        // Always reports the press as handled, since goPreviousCategories either moves up a level
        // or finishes the activity.
        goPreviousCategories();
        return true;
    }

    @Subscribe
    public void onEvent(RefreshFoodCategoriesEvent event) {
        LOGD(TAG, "RefreshFoodCategoriesEvent received:");

        exit();
    }

    /**
     * Fills the list with the received categories and no pagination. On failure it only logs, so
     * the list stays cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.GetFoodCategoriesEvent event) {
        if (event.mIsSuccessful) {
            LOGD(TAG, "Successful to run GetFoodCategoriesJob job on category " + mCurrentCategoryParentId);

            treatResponse(null, event.mFoodCategoriesList);
        } else {
            LOGE(TAG, "Failed to run GetFoodCategoriesJob job on category " + mCurrentCategoryParentId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.GetParentFoodCategoryEvent event) {
        if (event.mIsSuccessful) {
            LOGD(TAG, "Successful to run GetParentFoodCategoryJob job on category " + mCurrentCategoryParentId);

            showFoodCategories(event.mFoodCategory);
        } else {
            LOGE(TAG, "Failed to run GetParentFoodCategoryJob job on category " + mCurrentCategoryParentId);
        }
    }

    /**
     * Reloads only if the new food belongs to the category currently shown.
     */
    @Subscribe
    public void onEvent(CreateFoodEvent event) {
        LOGD(TAG, "CreateFoodEvent received");

        // if the creation of food occurred on current foodCategory
        if (event.mCategoryFoodId == mCurrentCategoryParentId) {
            loadDataList();
        }
    }

    /**
     * A category that is not an end category opens its children. An end category shows its foods
     * only when browsing (selected id -1), and is ignored in picker mode. A FoodPreview row opens
     * the food form.
     */
    @Override
    protected void onItemClick(int selectedFoodIndex) {
        BaseModel baseModel = mItemFoodAdapter.getData().get(selectedFoodIndex);
        if (baseModel instanceof FoodCategory) {
            FoodCategory category = (FoodCategory) baseModel;

            if (!category.end) {
                showFoodCategories(category);
            } else {
                if (mCategorySelectedId == -1) {
                    showFoods(category);
                }
            }
        } else {
            if (baseModel instanceof FoodPreview) {
                UIUtils.startActivityFade(getActivity(), GenericActivity
                    .newInstance(GenericActivity.GenericType.FOOD,
                        FoodForm.createBundle((FoodPreview) baseModel, mMealDate, mMealType, true, mMealId)));
            }
        }

    }

    /**
     * Switches to foods mode so the foods callbacks accept results; the end category's id becomes
     * the query category.
     */
    private void showFoods(FoodCategory foodCategory) {
        // set context
        setContext(foodCategory, true);

        loadDataList();
    }

    private void showFoodCategories(FoodCategory foodCategory) {
        // set context
        setContext(foodCategory, false);

        // The job result arrives later as GetFoodCategoriesEvent.
        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.getFoodCategories(mCurrentCategoryParentId));
    }

    /**
     * Sets the mode flag and the current parent id, clears the old rows and updates the subtitle.
     * A null category means the root, with id -1 and an empty subtitle.
     */
    private void setContext(FoodCategory foodCategory, boolean isFoodList) {
        setSwipeEnabled(isFoodList);
        mIsCategoryList = !isFoodList;
        mCurrentCategoryParentId = (foodCategory != null ? foodCategory.id : -1);

        clearPreviousResult();

        setSubtitle(foodCategory != null ? foodCategory.name : "");
    }

    private void clearPreviousResult() {
        // Notifying the adapter right away removes stale rows before the next load arrives.
        mDataList.clear();
        notifyAdapter();
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.browse_filter_by_food_category_no_result_title);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameterList) {
        // Queries foods of mCurrentCategoryParentId, which in foods mode is the end category that
        // was tapped.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition()
            .getFoodsList(new RestApiNutrition.OnGetFoodsListListener() {

                @Override
                public void onResult(Pagination pagination, FoodsList foods) {
                    if (isAdded() && !mIsCategoryList) {
                        LOGD(TAG, "Successful to getFoodsList() by category " + mCurrentCategoryParentId);

                        treatResponse(pagination, foods);
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded() && !mIsCategoryList) {
                        LOGE(TAG, "Failed to getFoodsList() by category " + mCurrentCategoryParentId + " " + exception
                            .toString(), exception);

                        showLoadingDataFailed(exception);
                    }
                }
            }, url, mCurrentCategoryParentId, null);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // inflate menu resource file
        inflater.inflate(R.menu.menu_browse_food_categories, menu);

        mItemMenuDeleteCategory = menu.findItem(R.id.menu_delete_category);

        // Visible only in picker mode with a real selection: both -1 and Long.MAX_VALUE hide it.
        mItemMenuDeleteCategory.setVisible(mCategorySelectedId != -1 && mCategorySelectedId != Long.MAX_VALUE);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.menu_delete_category) {
            // A null selection tells listeners to clear the category, and also closes the screen.
            selectCategory(null);

            return true;
        }

        return false;
    }
}
