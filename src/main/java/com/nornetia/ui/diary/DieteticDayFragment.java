/*
 * Shows one day of the diet diary as a list of meal rows with their foods, recipes and notes.
 * sendRequest asks the nutrition REST API for the day in mDateOfThisDay, builds list items from
 * the answer and hands them to the base class through treatResponse. Taps on rows come back
 * through the adapter listener methods; they either open another screen or change a diary entry.
 * Consuming or deleting an entry changes the local model first, queues a NutritionJob to recompute
 * the day's totals, then reaches the server and undoes or reloads on failure. EventBus subscribers
 * reload or patch the list when other screens change data for the same date, and the shopping-list
 * flow returns through mPlanShoppingListResultLauncher.
 */
package com.nornetia.ui.diary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.ActionType;
import com.nornetia.model.DataList;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.food.FoodContext;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.ItemCallToAction;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.DiaryDieteticDay;
import com.nornetia.model.nutrition.DiaryFood;
import com.nornetia.model.nutrition.DiaryMeal;
import com.nornetia.model.nutrition.DiaryNote;
import com.nornetia.model.nutrition.DiaryRecipe;
import com.nornetia.model.nutrition.DiaryShoppingList;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.shoppinglist.BuildShoppingListRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemDiaryDieteticDayAdapter;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.DiaryDietDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.event.ConnectorsDataUpdatedEvent;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.ui.event.RefreshFoodEvent;
import com.nornetia.ui.event.SelectClubShopEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.food.BrowseFoodsListByAlternativeFragment;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.form.FormActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.newsfeed.NewsFeedPostActivity;
import com.nornetia.ui.nutrition.DieteticActivity;
import com.nornetia.ui.nutrition.param.DietParamsActivity;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.ui.shop.ShopItemForm;
import com.nornetia.ui.shoppingList.ShoppingItemsListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DieteticDayFragment extends BaseDayFragment<ItemDiaryDieteticDayAdapter.DietListItem> implements ItemDiaryDieteticDayAdapter.ItemDiaryDieteticDayListener
{
    @SuppressWarnings("unused")
    private final static String TAG = LogUtils.makeLogTag(DieteticDayFragment.class);

    public static final String NAME = "DieteticDayFragment";
    /**
     * Id of the day request in mMultiWSCallsFilter; loadDataListEnable asks the filter whether
     * this call may be sent.
     */
    private static final int GET_DIETETIC_CALL = 1;

    /**
     * Built in onViewCreated and used by onDestroyView, notifyAdapter, the event handlers and the
     * network callbacks, so those paths expect the view to have been created first.
     */
    private ItemDiaryDieteticDayAdapter mItemDiaryDieteticDayAdapter;
    /**
     * Last day returned by the server, stored even when the answer is null.
     * NutritionJob.computeDiaryDay receives it on every consume, revert and delete, and the
     * RefreshFoodEvent handler searches its meals.
     */
    private DiaryDieteticDay mDiaryDieteticDay;

    /**
     * Registered in a field initializer because AndroidX only lets a fragment register for
     * activity results before it is started. Both the row button in
     * buildShoppingList(DiaryShoppingList) and the shopping-list call to action in onClickItem
     * launch the plan wizard through this launcher.
     */
    ActivityResultLauncher<Intent> mPlanShoppingListResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled or otherwise unsuccessful wizard result is ignored, so no
                    // shopping list is opened.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        // The key must match the one the wizard uses for its result; a different
                        // key gives a null parameter object to buildShoppingList.
                        BuildShoppingListRequestParams shoppingListRequestParams = data.getParcelableExtra("shopping_list_result");
                        // Calls the private overload, which opens the shopping list for the
                        // returned from and end values.
                        buildShoppingList(shoppingListRequestParams);
                    }
                }
            });

    /**
     * Packs the page index under the key page_index; pass the bundle to newInstance.
     */
    public static Bundle createBundle(int pageIndex)
    {
        final Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        return args;
    }

    /**
     * Arguments go through setArguments so that Android restores them when it recreates the
     * fragment.
     */
    public static DieteticDayFragment newInstance(Bundle args)
    {
        DieteticDayFragment fragment = new DieteticDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Configures the base list with a 16dp vertical spacing decoration and further dp sizes
        // converted to pixels; the adapter can only be attached after this, once mListView exists.
        setupList(new VSpacesItemDecoration(UIUtils.getDpAsPixels(16)),
                UIUtils.getDpAsPixels(24), UIUtils.getDpAsPixels(88), 0, true);

        // mUniqueId identifies this page; the code reader bundle and MealJob.createMealFromDiary
        // also receive it, and the CreateMealFromDiaryEvent handler compares against it.
        mItemDiaryDieteticDayAdapter = new ItemDiaryDieteticDayAdapter(mUniqueId, getContext(), this);
        ((PagingRecyclerView) mListView).setAdapter(mItemDiaryDieteticDayAdapter);
    }

    @Override
    public void onDestroyView()
    {
        // Listeners are removed before super tears down the view; the next onViewCreated creates a
        // fresh adapter.
        mItemDiaryDieteticDayAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter()
    {
        // Redraws every row; the RefreshMealEvent handler calls it once after renaming meals in
        // place.
        mItemDiaryDieteticDayAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getDropshadowBackground()
    {
        return R.drawable.view_dropshadow;
    }

    @Override
    protected boolean loadDataListEnable()
    {
        // All three must hold: the remote feature flag, the call filter for GET_DIETETIC_CALL, and
        // a non-empty date. With an empty date no request is made, whatever the other two say.
        return RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_DIET_ENABLED")
               && mMultiWSCallsFilter.isCallEnable(GET_DIETETIC_CALL)
               && !TextUtils.isEmpty(mDateOfThisDay);
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters)
    {
        // The url, search and parameter arguments are not used; the request depends only on
        // mDateOfThisDay. The pending request is kept in mNetworkPendingGetRequest.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().getDieteticDay(
                new RestApiNutrition.OnGetDieteticDayListener() {
                    @Override
                    public void onResult(DiaryDieteticDay diaryDieteticDay)
                    {
                        // The answer may arrive after the fragment is detached, when getString and
                        // the views are no longer usable, so it is dropped then.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getDieteticDay() #" + mDateOfThisDay);

                            DataList<ItemDiaryDieteticDayAdapter.DietListItem> dietListItems = null;
                            if (diaryDieteticDay != null) {
                                // build() runs before DietListItem.builder, which also receives
                                // the adapter's current data alongside the new day.
                                diaryDieteticDay.build();
                                dietListItems = new DataList<>(ItemDiaryDieteticDayAdapter.DietListItem.builder(diaryDieteticDay, mItemDiaryDieteticDayAdapter.getData()));
                            }
                            mDiaryDieteticDay = diaryDieteticDay;

                            // A null day reaches treatResponse as a null list. restoreListState
                            // runs after the new items are in place, so a position saved by
                            // saveListState before the refresh is applied to the reloaded list.
                            treatResponse(null, dietListItems);
                            restoreListState();
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception)
                    {
                        if (isAdded()) {
                            // HTTP 422 is handled as an empty state instead of an error: an info
                            // view whose button opens DietParamsActivity from the bottom, with
                            // nothing logged.
                            if (exception.getStatusCode() == 422) {
                                mDefaultView.showInfosView(getString(R.string.dietetic_day_no_result_title),
                                        getString(R.string.dietetic_day_no_result_subtitle),
                                        getString(R.string.update),
                                        view -> UIUtils.startActivityBottomToTop(DieteticDayFragment.this, DietParamsActivity.newInstance(DietParamsActivity.createBundle(false))));
                            } else {
                                // Any other failure uses the base failure display and is logged
                                // with the date.
                                showLoadingDataFailed(exception);
                                LogUtils.LOGE(TAG, "Failed to getDieteticDay() #" + mDateOfThisDay + " " + exception.toString(), exception);
                            }
                        }
                    }
                }, mDateOfThisDay, false);
    }

    @Override
    protected void refreshData()
    {
        // Until the first answer has been handled it runs the plain first load; after that it
        // calls the overload with the fixed arguments shown.
        if (!mIsFirstLoadingTreated) loadDataList();
        else loadDataList(null, null, false, true, false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob event)
    {
        LogUtils.LOGD(TAG, "SetUserEventJob received");

        // A page without a date has nothing to reload.
        if (!TextUtils.isEmpty(mDateOfThisDay)) refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryDieteticEvent event)
    {
        // An event with an empty date reloads every page that has a date; an event with a date
        // reloads only the page whose date matches it, ignoring case. A page with no date never
        // reloads here.
        if (       (TextUtils.isEmpty(event.mDate) && !TextUtils.isEmpty(mDateOfThisDay))
                   || (!TextUtils.isEmpty(mDateOfThisDay) && mDateOfThisDay.equalsIgnoreCase(event.mDate))) {
            // Saving first lets restoreListState in sendRequest's onResult put the scroll position
            // back after the reload.
            if (event.mRestoreListPosition) saveListState();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.UpdateFormEvent event)
    {
        LogUtils.LOGD(TAG, "UpdateFormEvent received:");

        // There is no date check here, so every page reloads after a successful form update or
        // delete.
        if (event.mIsSuccessful) loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.DeleteFormEvent event)
    {
        LogUtils.LOGD(TAG, "DeleteFormEvent received:");

        if (event.mIsSuccessful) loadDataBySwipe();
    }

    //region [ Managing actions ]

    @Override
    public void addEntry()
    {
        // No meal is given, so the dialog's choices run with a null meal type.
        addEntry(null);
    }

    @Override
    public void addEntry(DiaryMeal diaryMeal)
    {
        // The click filter stops a double tap from opening two dialogs or two activities.
        if (mMultiClicksFilter.isClickEnable()) {
            DiaryDietDialogFragment.Builder builder = new DiaryDietDialogFragment.Builder(getActivity());
            // The dialog is held through a WeakReference, so this field does not keep it alive.
            mCurrentDialogFragment = new WeakReference<>(builder.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                @Override
                public void onChoiceSelected(int position)
                {
                    // With a null meal, FOOD, MEAL and NUTRITION_PLAN open without a meal type,
                    // RECIPE opens without a filter, and the barcode scan falls back to LUNCH.
                    MealType mealType = diaryMeal != null ? diaryMeal.mealType : null;
                    // The dialog position is mapped to an entry kind. FOOD and MEAL open the same
                    // DieteticActivity and differ only in the first bundle value, 0 or 1.
                    switch (DiaryDietDialogFragment.DiaryDietEntry.fromInteger(position)) {
                        case FOOD:
                            UIUtils.startActivityFade(getActivity(), DieteticActivity.newInstance(DieteticActivity.createBundle(0, mDateOfThisDay, -1, mealType)));
                            break;
                        case FOOD_BY_BARCODE:
                            Bundle args = new Bundle();
                            args.putString("meal_date", mDateOfThisDay);
                            // Stores the int value of the meal type, or of LUNCH when no meal was
                            // given.
                            args.putInt("meal_type", (mealType != null ? mealType : MealType.LUNCH).getValue());
                            UIUtils.startActivityFade(DieteticDayFragment.this, CodeReaderActivity.newInstance(CodeReaderActivity.createBundle(CodeReaderActivity.ScanType.FOOD_MAIN, args, mUniqueId)));
                            break;
                        case MEAL:
                            UIUtils.startActivityFade(getActivity(), DieteticActivity.newInstance(DieteticActivity.createBundle(1, mDateOfThisDay, -1, mealType)));
                            break;
                        case NUTRITION_PLAN:
                            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "plans"), mDateOfThisDay), getString(R.string.nutrition_plans), null));
                            break;
                        case RECIPE:
                            // With a meal type the recipes URL gets a meal_type_id parameter built
                            // from that type's ids; otherwise parameters stays null and the plain
                            // recipes URL goes through formatUrlParameters.
                            List<UrlParameter> parameters = null;
                            if (mealType != null) {
                                parameters = new ArrayList<>();
                                parameters.add(new UrlParameter("meal_type_id", mealType.getMealTypeIds()));
                            }
                            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("nutritions", "recipes"), parameters), mDateOfThisDay, mealType), getString(R.string.recipes), null));
                            break;
                    }
                }

                @Override
                public void onClearClick()
                {
                }

                @Override
                public void onCancelClick()
                {
                }
            }).create());
        }
    }

    @Override
    public void addRecipe(DiaryMeal diaryMeal)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // diaryMeal must be non-null because its mealType is read directly. Unlike the RECIPE
            // choice in addEntry, the URL gets no meal_type_id filter; the meal type only travels
            // in the bundle.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "recipes"), mDateOfThisDay, diaryMeal.mealType), getString(R.string.recipes), null));
        }
    }

    @Override
    public void showToDietInfo()
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // The URL comes from a string resource, so it can differ by locale.
            HelpUtils.openUrl(this, getString(R.string.url_diet_info));
        }
    }

    @Override
    public void showPlan(NutritionPlanPreview plan)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // The plan form receives the currently logged user together with the plan.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN, NutritionPlanForm.createBundle(plan, User.getLoggedUser())));
        }
    }

    @Override
    public void showForm(FormPreview form)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, FormActivity.newInstance(FormActivity.createBundle(form)));
        }
    }

    @Override
    public void buildShoppingList(DiaryShoppingList diaryShoppingList)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // The wizard opens when the row allows planning or the user has full access; otherwise
            // the premium screen opens from the bottom. The wizard's result comes back through
            // mPlanShoppingListResultLauncher.
            if (diaryShoppingList.canPlan || HelpUtils.isFullAccessItem()) {
                UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(4, mDateOfThisDay), mPlanShoppingListResultLauncher);
            } else {
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
            }
        }
    }

    /**
     * Opens the shopping list for the range in requestParams, which must be non-null because its
     * fields are read directly.
     */
    private void buildShoppingList(final BuildShoppingListRequestParams requestParams)
    {
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.SHOPPING_LIST, ShoppingItemsListFragment.createBundle(requestParams.from, requestParams.end), getString(R.string.shopping_list), null));
    }

    @Override
    public void showFood(DiaryMeal diaryMeal, DiaryFood diaryFood, int position)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // Opens the food form for this diary date and meal type, passing the diary entry id
            // alongside the food.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.FOOD, FoodForm.createBundle(diaryFood.food, mDateOfThisDay, diaryMeal.mealType, false, diaryFood.id)));
        }
    }

    @Override
    public void showRecipe(DiaryMeal diaryMeal, DiaryRecipe diaryRecipe, int position)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // Same as showFood, with the recipe, its diary entry id and a trailing -1.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.RECIPE, RecipeForm.createBundle(diaryRecipe.recipe, mDateOfThisDay, diaryMeal.mealType, false, diaryRecipe.id, -1)));
        }
    }

    @Override
    public void showNote(DiaryMeal diaryMeal, DiaryNote diaryNote, int position)
    {
        if (mMultiClicksFilter.isClickEnable()) {
            // The note form receives the whole meal and note together with the date.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_NOTE, NutritionNoteForm.createBundle(diaryMeal, diaryNote, mDateOfThisDay)));
        }
    }

    @Override
    public void deleteFood(DiaryMeal diaryMeal, DiaryFood diaryFood, int position, int mealPosition)
    {
        // Only entries that allow deletion reach the confirmation dialog in onDeleteFood; the rest
        // only show a tip.
        if (diaryFood.canBeDeleted()) {
            onDeleteFood(diaryMeal, diaryFood, position, mealPosition);
        } else {
            showTipMessage(getString(R.string.delete_food_into_diary_forbidden));
        }
    }

    @Override
    public void deleteRecipe(DiaryMeal diaryMeal, DiaryRecipe diaryRecipe, int position, int mealPosition)
    {
        if (diaryRecipe.canBeDeleted()) {
            onDeleteRecipe(diaryMeal, diaryRecipe, position, mealPosition);
        } else {
            showTipMessage(getString(R.string.delete_recipe_into_diary_forbidden));
        }
    }

    @Override
    public void showOverflowFoodMenu(View anchor, DiaryMeal diaryMeal, DiaryFood diaryFood, int position, int mealPosition)
    {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        // Foods and recipes share one menu resource; foods react to both replace and delete.
        popupMenu.getMenuInflater().inflate(R.menu.menu_dietetic_item_food_recipe_note, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.replace) {
                onReplaceFood(diaryMeal, diaryFood, position);
            } else if (item.getItemId() == R.id.delete) {
                deleteFood(diaryMeal, diaryFood, position, mealPosition);
            }
            // Returning true marks every menu click as handled, including ids that match neither
            // branch.
            return true;
        });

        popupMenu.show();
    }

    @Override
    public void showOverflowRecipeMenu(View anchor, DiaryMeal diaryMeal, DiaryRecipe diaryRecipe, int position, int mealPosition)
    {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_dietetic_item_food_recipe_note, popupMenu.getMenu());
        // Hides the first item of the shared menu, so this depends on the order of items in the
        // menu resource; the recipe listener only handles delete.
        popupMenu.getMenu().getItem(0).setVisible(false);

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.delete) {
                deleteRecipe(diaryMeal, diaryRecipe, position, mealPosition);
            }
            return true;
        });

        popupMenu.show();
    }

    @Override
    public void showOverflowNoteMenu(View anchor, DiaryMeal diaryMeal, DiaryNote diaryNote, int position)
    {
        //do nothing
    }

    @Override
    public void showOverflowMealMenu(View anchor, DiaryMeal diaryMeal)
    {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_dietetic_item_meal, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.share_meal) {
                try {
                    // A null message means no food or recipe in the meal was added or consumed,
                    // which shows a tip instead of opening the post screen. Any exception while
                    // building is logged, shown as a sharing error and reported to Crashlytics.
                    String message = buildMealMessageToShare(diaryMeal);
                    if (!TextUtils.isEmpty(message)) {
                        UIUtils.startActivityFade(DieteticDayFragment.this, NewsFeedPostActivity.newInstance(NewsFeedPostActivity.createBundle(-1, message)));
                    } else {
                        showTipMessage(getString(R.string.meal_sharing_error_no_food));
                    }
                } catch (Exception ex) {
                    LogUtils.LOGE(TAG, "Meal sharing failed (message building)", ex);
                    showTipMessage(getString(R.string.food_item_list_sharing_error));
                    CrashlyticsUtils.log(TAG, ex);
                }
            } else if (item.getItemId() == R.id.create_meal) {
                onCreateMeal(diaryMeal);
            }
            return true;
        });

        popupMenu.show();
    }

    private String buildMealMessageToShare(DiaryMeal diaryMeal)
    {
        // Starts from the meal type's share text, adds one line per food and recipe that is added
        // or consumed, then a nutrient summary. For a meal with three foods of which only one is
        // consumed, numElement ends at 1 and the message holds one item line.
        StringBuilder messageBuilder = new StringBuilder(diaryMeal.mealType.toShare());
        int numElement = 0;

        if (diaryMeal.foods != null) {
            for (DiaryFood diaryFood : diaryMeal.foods) {
                // Entries that are neither added nor consumed are left out of the message and not
                // counted.
                if (diaryFood.isAdded || diaryFood.isConsumed) {
                    numElement++;

                    FoodPreview foodPreview = diaryFood.food;
                    String foodInfos = foodPreview.name;
                    // A food with a serving gets its number of servings and serving name in
                    // parentheses after its name; without a serving only the name is used.
                    if (foodPreview.serving != null)
                        foodInfos += " (" + foodPreview.serving.nbOfServings + " " + foodPreview.serving.name + ")";

                    messageBuilder.append(getString(R.string.food_recipe_item_list_sharing, foodInfos));
                }
            }
        }

        if (diaryMeal.recipes != null) {
            for (DiaryRecipe diaryRecipe : diaryMeal.recipes) {
                if (diaryRecipe.isAdded || diaryRecipe.isConsumed) {
                    numElement++;

                    RecipePreview recipePreview = diaryRecipe.recipe;
                    String recipeInfos = recipePreview.name;
                    // Recipes with a servings count of 0 or less show only their name. The plural
                    // form is picked from the rounded count, so 1.5 servings rounds to 2 and uses
                    // the plural for 2, while the number shown comes from formatNbOfServing on the
                    // unrounded value.
                    if (recipePreview.nbOfServings > 0) {
                        recipeInfos += " (" + StringUtils.formatNbOfServing(Float.toString(recipePreview.nbOfServings)) + " " + getResources().getQuantityString(R.plurals.nb_portions, Math.round(recipePreview.nbOfServings)).toLowerCase() + ")";
                    }

                    messageBuilder.append(getString(R.string.food_recipe_item_list_sharing, recipeInfos));
                }
            }
        }

        // The summary uses the meal's consumed energy, carbohydrates, proteins and fats, with each
        // formatted by its unit helper.
        messageBuilder.append(getString(R.string.meal_resume_sharing,
                EnergyUnits.toString(diaryMeal.nutrients.consumed.energy, true),
                WeightUnits.toString(diaryMeal.nutrients.consumed.carbohydrates, true, true, true),
                WeightUnits.toString(diaryMeal.nutrients.consumed.proteins, true, true, true),
                WeightUnits.toString(diaryMeal.nutrients.consumed.fats, true, true, true)));

        // The summary is appended even when nothing was counted, but the method still returns null
        // in that case.
        return numElement > 0 ? messageBuilder.toString() : null;
    }

    private void onCreateMeal(DiaryMeal diaryMeal)
    {
        TextDialogFragment.Builder builder = new TextDialogFragment.Builder(getActivity());
        // The name must be 1 to 60 characters; a shorter entry shows the too-short error.
        mCurrentDialogFragment = new WeakReference<>(builder.setTitle(getString(R.string.meal_name))
                .setTextHint(getString(R.string.meal_name_hint))
                .setMaxChars(60)
                .setMinChars(1)
                .setErrorMinCharsResId(R.string.error_meal_name_too_short)
                .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String text)
                    {
                        // Connectivity is checked when the user confirms. The job carries
                        // mUniqueId, and its outcome comes back as a CreateMealFromDiaryEvent.
                        if (NetworkUtils.isConnectivityAvailable()) {
                            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.createMealFromDiary(diaryMeal, text, mUniqueId));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                })
                .create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.CreateMealFromDiaryEvent event)
    {
        LogUtils.LOGD(TAG, "CreateMealFromDiaryEvent received:");

        // Only the page that started the job shows the result, even though every page receives the
        // event.
        if (event.mUniqueId == mUniqueId) {
            showTipMessage(getString(event.mIsSuccessful ? R.string.meal_creation_successful : R.string.meal_creation_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionJob.RefreshDayNutrientsEvent event)
    {
        LogUtils.LOGD(TAG, "RefreshDayNutrientsEvent received:");

        // Only a successful event for this page's date redraws the nutrients at the given
        // position.
        if (event.mIsSuccessful && !TextUtils.isEmpty(mDateOfThisDay) && mDateOfThisDay.equals(event.mDate)) {
            mItemDiaryDieteticDayAdapter.refreshNutrients(event.mPosition);
        }
    }

    @Override
    public void consumeFood(DiaryMeal diaryMeal, DiaryFood diaryFood, int position, boolean isConsumed)
    {
        // Without connectivity nothing is changed and an error is shown.
        if (NetworkUtils.isConnectivityAvailable()) {
            // The flag is set and the day's totals are recomputed before the server answers. A
            // non-success result or a failure calls revertConsumeAction, which flips the flag back
            // and recomputes again.
            diaryFood.isConsumed = isConsumed;
            MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryFood, position));

            getWebServicesModule().provideRestApiNutrition().updateFoodDiary(new RestApiNutrition.OnUpdateFoodDiaryListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode)
                {
                    // A late answer on a detached fragment is ignored, so no revert happens then.
                    if (isAdded()) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LogUtils.LOGD(TAG, "Successful to updateFoodDiary() #" + diaryFood.id);
                        } else {
                            LogUtils.LOGD(TAG, "Failed to updateFoodDiary() #" + diaryFood.id);
                            showTipMessage(getString(R.string.update_food_from_diary_failed));
                            revertConsumeAction(diaryMeal, diaryFood, position);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception)
                {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to updateFoodDiary() #" + diaryFood.id + " consumed=" + isConsumed + " " + exception.toString(), exception);

                        showTipMessage(getString(R.string.update_food_from_diary_failed));
                        revertConsumeAction(diaryMeal, diaryFood, position);
                    }
                }
            }, diaryFood.id, diaryFood.food.getPlanId(), isConsumed, false);
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    public void consumeRecipe(DiaryMeal diaryMeal, DiaryRecipe diaryRecipe, int position, boolean isConsumed)
    {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Same update-then-revert sequence as consumeFood, using the recipe entry and its plan
            // id.
            diaryRecipe.isConsumed = isConsumed;
            MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryRecipe, position));

            getWebServicesModule().provideRestApiNutrition().updateRecipeDiary(new RestApiNutrition.OnUpdateRecipeDiaryListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode)
                {
                    if (isAdded()) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LogUtils.LOGD(TAG, "Successful to updateRecipeDiary() #" + diaryRecipe.id);
                        } else {
                            LogUtils.LOGD(TAG, "Failed to updateRecipeDiary() #" + diaryRecipe.id);
                            showTipMessage(getString(R.string.update_recipe_from_diary_failed));
                            revertConsumeAction(diaryMeal, diaryRecipe, position);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception)
                {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to updateRecipeDiary() #" + diaryRecipe.id + " consumed=" + isConsumed + " " + exception.toString(), exception);

                        showTipMessage(getString(R.string.update_recipe_from_diary_failed));
                        revertConsumeAction(diaryMeal, diaryRecipe, position);
                    }
                }
            }, diaryRecipe.id, diaryRecipe.recipe.getPlanId(), isConsumed, false);
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    public void consumeNote(DiaryMeal diaryMeal, DiaryNote diaryNote, int position, boolean isConsumed)
    {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Same sequence as consumeFood for a note; the server call takes no plan id.
            diaryNote.isConsumed = isConsumed;
            MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryNote, position));

            getWebServicesModule().provideRestApiNutrition().updateNoteDiary(new RestApiNutrition.OnUpdateNoteDiaryListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode)
                {
                    if (isAdded()) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LogUtils.LOGD(TAG, "Successful to updateNoteDiary() #" + diaryNote.id);
                        } else {
                            LogUtils.LOGD(TAG, "Failed to updateNoteDiary() #" + diaryNote.id);
                            showTipMessage(getString(R.string.update_note_from_diary_failed));
                            revertConsumeAction(diaryMeal, diaryNote, position);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception)
                {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to updateNoteDiary() #" + diaryNote.id + " consumed=" + isConsumed + " " + exception.toString(), exception);

                        showTipMessage(getString(R.string.update_note_from_diary_failed));
                        revertConsumeAction(diaryMeal, diaryNote, position);
                    }
                }
            }, diaryNote.id, isConsumed, false);
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    public void showCarbohydratesDefinition()
    {
        // Only carbohydrates, proteins and fats have definitions here; the other definition
        // methods do nothing.
        showNutrientDefinition(getString(R.string.gauge_carbohydrates), getString(R.string.carbohydrates_definition));
    }

    @Override
    public void showFiberDefinition()
    {
        //do nothing
    }

    @Override
    public void showProteinsDefinition()
    {
        showNutrientDefinition(getString(R.string.gauge_proteins), getString(R.string.proteins_definition));
    }

    @Override
    public void showFatsDefinition()
    {
        showNutrientDefinition(getString(R.string.gauge_fats), getString(R.string.fats_definition));
    }

    @Override
    public void showSugarDefinition()
    {
        //do nothing
    }

    @Override
    public void showSodiumDefinition()
    {
        //do nothing
    }

    @Override
    public void showIronDefinition()
    {
        //do nothing
    }

    private void showNutrientDefinition(String title, String content)
    {
        // One-button dialog that outside taps do not dismiss; all three listener methods are empty
        // because closing it is the only outcome.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(content)
                .setPositiveButtonText(getString(R.string.i_understood))
                .setCanceledOnTouchOutside(false)
                .setTitle(title)
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick()
                    {
                    }

                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                })
                .create());
    }

    private void revertConsumeAction(final DiaryMeal diaryMeal, final DiaryFood diaryFood, int position)
    {
        // Flips the current flag instead of restoring a saved value, so it returns to the original
        // state only if nothing else changed it in between; then the totals are recomputed.
        diaryFood.isConsumed = !diaryFood.isConsumed;
        MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryFood, position));
    }

    private void revertConsumeAction(final DiaryMeal diaryMeal, final DiaryNote diaryNote, int position)
    {
        diaryNote.isConsumed = !diaryNote.isConsumed;
        MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryNote, position));
    }

    private void revertConsumeAction(DiaryMeal diaryMeal, DiaryRecipe diaryRecipe, int position)
    {
        diaryRecipe.isConsumed = !diaryRecipe.isConsumed;
        MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryRecipe, position));
    }

    private void onReplaceFood(final DiaryMeal diaryMeal, final DiaryFood diaryFood, final int position)
    {
        if (NetworkUtils.isConnectivityAvailable()) {
            // The alternative-food screen gets the date and a FoodContext carrying the meal, the
            // entry and its list position.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.ALTERNATIVE_FOOD, BrowseFoodsListByAlternativeFragment.createBundle(mDateOfThisDay, new FoodContext(diaryMeal, diaryFood, position))));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void onDeleteFood(final DiaryMeal diaryMeal, final DiaryFood diaryFood, final int position, final int mealPosition)
    {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        // The confirmation text includes the meal type's toString() in lower case.
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.delete_food_into_diary_confirmation,
                        diaryMeal.mealType.toString().toLowerCase()))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick()
                    {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            // On confirm the row is removed from the adapter first, then
                            // isConsumed is cleared and the day recomputed so the totals drop this
                            // food, then the server delete is queued. If that job fails, the
                            // DeleteFoodIntoDiaryEvent handler reloads the day.
                            mItemDiaryDieteticDayAdapter.removeMealContent(position, mealPosition, diaryFood.id);

                            diaryFood.isConsumed = false;
                            MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryFood, position));
                            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.deleteFoodDiary(diaryFood.id, mDateOfThisDay));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                })
                .create());
    }

    private void onDeleteRecipe(final DiaryMeal diaryMeal, final DiaryRecipe diaryRecipe, final int position, final int mealPosition)
    {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.delete_recipe_into_diary_confirmation,
                        diaryMeal.mealType.toString().toLowerCase()))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick()
                    {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            // Same remove, recompute and delete order as onDeleteFood; a failed
                            // RecipeJob delete is handled by the DeleteRecipeIntoDiaryEvent
                            // handler.
                            mItemDiaryDieteticDayAdapter.removeMealContent(position, mealPosition, diaryRecipe.id);

                            diaryRecipe.isConsumed = false;
                            MyApplication.getInstance().getJobManager().addJobInBackground(NutritionJob.computeDiaryDay(mDateOfThisDay, mDiaryDieteticDay, diaryMeal, diaryRecipe, position));
                            MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.deleteRecipeDiary(diaryRecipe.id, mDateOfThisDay));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                })
                .create());
    }

    private void onDeleteNote(final DiaryMeal diaryMeal, final DiaryNote diaryNote, final int position)
    {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.delete_note_into_diary_confirmation,
                        diaryMeal.mealType.toString().toLowerCase()))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick()
                    {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            // Confirming removes the row at position from the adapter.
                            mItemDiaryDieteticDayAdapter.removeData(position);
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                })
                .create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.DeleteFoodIntoDiaryEvent event)
    {
        LogUtils.LOGD(TAG, "DeleteFoodIntoDiaryEvent received #");

        // Only failures matter: the row was already removed before the job ran, so a failed delete
        // reloads the day for the matching date and keeps the scroll position.
        if (!event.mIsSuccessful && !TextUtils.isEmpty(mDateOfThisDay) && mDateOfThisDay.equals(event.mMealDate)) {
            saveListState();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.DeleteRecipeIntoDiaryEvent event)
    {
        LogUtils.LOGD(TAG, "DeleteRecipeIntoDiaryEvent received #");

        if (!event.mIsSuccessful && !TextUtils.isEmpty(mDateOfThisDay) && mDateOfThisDay.equals(event.mMealDate)) {
            saveListState();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event)
    {
        LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #");

        // Note-only training updates are skipped. A null training reloads every page with a date;
        // otherwise only the page for the training's date reloads.
        if (event.mIsSuccessful && !event.mIsNotes && !TextUtils.isEmpty(mDateOfThisDay)
            && (event.mTraining == null || mDateOfThisDay.equals(event.mTraining.date))) {
            refreshData();
        }
    }

    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and this runs on the
     * thread that posted the event.
     */
    @Subscribe
    public void onEvent(RefreshFoodEvent event)
    {
        LogUtils.LOGD(TAG, "RefreshFoodEvent received");

        // Events still marked in progress are ignored.
        if (!event.mInProgress) {
            boolean needRefresh = false;

            if (mDiaryDieteticDay != null && mDiaryDieteticDay.meals != null) {
                // Meals are checked in this order until one contains the food; the !needRefresh
                // guards skip the later meals after the first match. A null day or meals block
                // leaves needRefresh false.
                if (mDiaryDieteticDay.meals.breakfast != null) needRefresh = findFoodInMeal(mDiaryDieteticDay.meals.breakfast, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.morningSnacks != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.morningSnacks, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.lunch != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.lunch, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.afternoonSnacks != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.afternoonSnacks, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.dinner != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.dinner, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.training != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.training, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.preTraining != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.preTraining, event.mFoodId);
                if (!needRefresh && mDiaryDieteticDay.meals.postTraining != null) needRefresh |= findFoodInMeal(mDiaryDieteticDay.meals.postTraining, event.mFoodId);
            }

            if (needRefresh) refreshData();
        }
    }

    /**
     * Matches on the food's id (DiaryFood.food.id), the id a food change carries, not on the
     * diary entry id. A null foods list counts as no match.
     */
    private boolean findFoodInMeal(DiaryMeal meal, long foodId)
    {
        if (meal.foods != null) {
            for (DiaryFood food : meal.foods) {
                if (food.food.id == foodId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.RefreshMealEvent event)
    {
        LogUtils.LOGD(TAG, "RefreshMealEvent received:");

        if (event.mIsSuccessful) {
            boolean isNeedRefresh = false;

            // Walks every adapter row and renames, in place, each food whose meal id matches the
            // event and whose stored name differs. For two foods from that meal, one already named
            // correctly, only the other is changed, and the adapter is redrawn once at the end.
            int size = mItemDiaryDieteticDayAdapter.getDataItemCount();
            for (int i=0; i<size; i++) {
                ItemDiaryDieteticDayAdapter.DietListItem dietListItem = mItemDiaryDieteticDayAdapter.getData().get(i);
                if (dietListItem.mDiaryMeal != null && dietListItem.mDiaryMeal.foods != null) {
                    for (DiaryFood diaryFood : dietListItem.mDiaryMeal.foods) {
                        if (diaryFood.food != null && diaryFood.food.meal != null && diaryFood.food.meal.id == event.mMeal.id && !diaryFood.food.meal.name.equals(event.mMeal.name)) {
                            diaryFood.food.meal.name = event.mMeal.name;
                            isNeedRefresh = true;
                        }
                    }
                }
            }

            if (isNeedRefresh) notifyAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetSettingEvent event)
    {
        LogUtils.LOGD(TAG, "Successful to SetSettingEventJob()");

        // Reloads only after a successful settings change that altered at least one scale, and
        // only when this page is shown from the main activity.
        if (event.mIsSuccessful && isFromMainActivity() && event.mIsAtLeastOneScaleChanged) refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsDataUpdatedEvent event)
    {
        LogUtils.LOGD(TAG, "ConnectorsDataUpdatedEvent received:");

        // Reloads on every connectors update, with no date or success check.
        refreshData();
    }

    //endregion

    @Override
    public void onClickItem(GenericItem item)
    {
        // Only call-to-action items are handled. An external link opens its URL; otherwise the
        // action must be non-null and not RELOAD_PAGE. SHOPPING_LIST uses the same
        // wizard-or-premium choice as buildShoppingList, with canAccess in place of canPlan.
        if (item instanceof ItemCallToAction) {
            ItemCallToAction itemCallToAction = (ItemCallToAction) item;
            if (itemCallToAction.isExternalLink) {
                HelpUtils.openUrl(this, itemCallToAction.url);
            } else if (itemCallToAction.action != null && itemCallToAction.action != ActionType.RELOAD_PAGE) {
                if (itemCallToAction.action == ActionType.SHOPPING_LIST) {
                    if (itemCallToAction.canAccess || HelpUtils.isFullAccessItem()) {
                        UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(4, mDateOfThisDay), mPlanShoppingListResultLauncher);
                    } else {
                        UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                    }
                } else if (itemCallToAction.action == ActionType.DIETETIC_PLANS) {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "plans"), mDateOfThisDay), getString(R.string.nutrition_plans), null));
                } else if (itemCallToAction.action == ActionType.ESHOP && itemCallToAction.url.contains("shop_item_id") && itemCallToAction.url.contains("shop_club_id")) {
                    Uri data = Uri.parse(itemCallToAction.url);
                    final String itemId = data.getQueryParameter("shop_item_id");
                    final String clubId = data.getQueryParameter("shop_club_id");

                    // The club id is stored in the data holder before the shop item screen opens.
                    MyApplication.getInstance().getDataHolder().setShopClubId(HelpUtils.toLong(clubId));
                    UIUtils.startActivityFade(DieteticDayFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.SHOP_ITEM, ShopItemForm.createBundle(itemCallToAction.url, itemId)));

                    //Switches the main navigation to the club shop shortly after opening the item
                    mRootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The runnable can run after the fragment is detached, and then it
                            // posts nothing.
                            if (isAdded()) {
                                EventBus.getDefault().post(new SelectClubShopEvent());
                                EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_WEB_SITE));
                            }
                        }
                    }, 250);
                }
            }
        }
    }

    /**
     * The remaining item callbacks are overridden with no effect on this page.
     */
    @Override
    public void onClickFooterButton(GenericItem item)
    {
        //Do nothing
    }

    @Override
    public void onClickFavoriteItem(GenericItem item)
    {
        //Do nothing
    }

    @Override
    public void onClickItem(GenericItem item, Object o, int i)
    {
        //Do nothing
    }

    @Override
    public void onClickItemButton(GenericItem item, int position)
    {
        //Do nothing
    }
}
