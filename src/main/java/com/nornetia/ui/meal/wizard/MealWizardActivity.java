/*
 * Builds a one-page wizard that edits a Meal kept in memory and sends it to the server when
 * validated. onCreate assembles mMeal from the saved state, the intent extras or a new blank meal,
 * and the single step view is handed that same object. Food screens opened from here carry a link
 * id, and the bus events handled below add, replace or remove foods. Each change redraws the list
 * and queues a background job whose result event refreshes the nutrient totals. save() turns the
 * meal into request params to create or update it; a created meal is added to the diary day when a
 * date was given, and then the screen exits.
 */
package com.nornetia.ui.meal.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.model.food.FoodCategory;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.food.SetFoodMealRequestParams;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.meal.SetMealRequestParams;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Proximate;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.event.AddFoodIntoMealEvent;
import com.nornetia.ui.event.DeleteFoodFromMealEvent;
import com.nornetia.ui.event.UpdateFoodIntoMealEvent;
import com.nornetia.ui.food.BrowseFoodsListByCategoryFragment;
import com.nornetia.ui.food.BrowseFoodsListBySearchFragment;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Wizard creating a custom meal, or editing one: its name, its type and its foods, with the
 * nutrient totals. Foods are searched and set up in the food screens opened for this meal, which
 * post them back. A meal created from a diary day is also added to that day.
 */
public class MealWizardActivity extends WizardActivity implements MealMainStepView.OnMealTypeListener {

    private static final String TAG = LogUtils.makeLogTag(MealWizardActivity.class);

    /**
     * Keys of the intent extras; BUNDLE_KEY_MEAL also keys the meal in the saved state, which
     * onCreate checks first.
     */
    private static final String BUNDLE_KEY_MEAL = "meal";
    private static final String BUNDLE_KEY_NAME = "name";
    private static final String BUNDLE_KEY_DATE = "meal_date";
    private static final String BUNDLE_KEY_MEAL_TYPE = "meal_type";

    /**
     * Non-null once onCreate has run, with non-null foods and nutrients; the step view, the food
     * events and save() all read or change this one object.
     */
    private Meal mMeal;
    /**
     * Decides whether save() creates or updates, and which link id the food screens get; it is not
     * saved with the instance, so onCreate rebuilds it.
     */
    private boolean mIsNewMeal;
    /**
     * Diary day the wizard was opened from, possibly null; only a non-empty value makes a created
     * meal go into that day.
     */
    private String mMealDate;

    /**
     * Edits the given meal.
     */
    public static Intent newInstance(Meal meal, String mealDate) {
        Bundle bundle = new Bundle();
        // The meal travels as a marshalled byte array and is read back in onCreate with
        // Meal.CREATOR; no type key is written, so an edited meal keeps its own type.
        bundle.putByteArray(BUNDLE_KEY_MEAL, ParcelableUtils.marshall(meal));
        bundle.putString(BUNDLE_KEY_DATE, mealDate);
        return newInstance(bundle);
    }

    /**
     * Creates a meal of the given type, added to the diary on the date when there is one.
     */
    public static Intent newInstance(String mealDate, MealType mealType) {
        // No name is given, so the new meal's name starts as null.
        return newInstance(null, mealDate, mealType);
    }

    /**
     * Creates a meal named as given (the search that found nothing, for instance).
     */
    public static Intent newInstance(String name, String mealDate, MealType mealType) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_NAME, name);
        bundle.putString(BUNDLE_KEY_DATE, mealDate);
        if (mealType != null) {
            // The type is stored only when given, so onCreate's containsKey check can fall back to
            // the date's default type.
            bundle.putInt(BUNDLE_KEY_MEAL_TYPE, mealType.getValue());
        }
        return newInstance(bundle);
    }

    private static Intent newInstance(Bundle bundle) {
        // Built on the application instance, so callers need no Context of their own.
        Intent intent = new Intent(MyApplication.getInstance(), MealWizardActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super builds the step that shows the meal.
        Bundle args = getIntent().getExtras();
        mMealDate = args.getString(BUNDLE_KEY_DATE);
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_MEAL)) {
            mMeal = ParcelableUtils.unmarshall(savedInstanceState.getByteArray(BUNDLE_KEY_MEAL), Meal.CREATOR);
            // After recreation the flag is rebuilt from the meal itself: an id of zero or below
            // means it was never saved, so a meal restored while being created stays new.
            mIsNewMeal = mMeal.id <= 0;
        } else if (args.containsKey(BUNDLE_KEY_MEAL)) {
            // An edited meal arrives with its id, and mIsNewMeal keeps its default false, so
            // save() updates it.
            mMeal = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_MEAL), Meal.CREATOR);
        } else {
            mIsNewMeal = true;
            mMeal = new Meal();
            mMeal.name = args.getString(BUNDLE_KEY_NAME);
            // An explicit type wins; otherwise a date picks its default type, and with neither the
            // type stays null until the user picks one. For example newInstance(date, null) stores
            // no type key, so the type comes from MealType.getDefaultMealType(date).
            mMeal.type = args.containsKey(BUNDLE_KEY_MEAL_TYPE) ? MealType.fromInteger(args.getInt(BUNDLE_KEY_MEAL_TYPE))
                    : (mMealDate != null ? MealType.getDefaultMealType(mMealDate) : null);
        }
        // Later code adds to, loops over and sizes this list without null checks, so it is made
        // non-null for meals from any source.
        if (mMeal.foods == null) {
            mMeal.foods = new ArrayList<>();
        }
        if (mMeal.nutrients == null) {
            mMeal.nutrients = new Nutrients();
        }
        // Totals already present are kept; an absent or empty list gets one Proximate per nutrient
        // type below, in this order, each holding only its key.
        if (mMeal.nutrients.proximates == null || mMeal.nutrients.proximates.isEmpty()) {
            // The totals that MealJob.computeWizardNutrients fills from the foods.
            mMeal.nutrients.proximates = new ArrayList<>();
            for (NutrientType type : new NutrientType[]{NutrientType.KCAL, NutrientType.KJ, NutrientType.CARB, NutrientType.PROT, NutrientType.FAT}) {
                Proximate proximate = new Proximate();
                proximate.key = type.getKey();
                mMeal.nutrients.proximates.add(proximate);
            }
        }
        super.onCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super, with every food added so far; onCreate prefers this copy over the
        // intent extras, so edits survive recreation.
        outState.putByteArray(BUNDLE_KEY_MEAL, ParcelableUtils.marshall(mMeal));
    }

    /**
     * The id the food screens link the foods to: the meal's, or this screen's for a new meal.
     */
    private long getMealLinkId() {
        // Goes by the flag, not by the id, so a restored meal with no id still links its foods to
        // this screen.
        return mIsNewMeal ? getUniqueId() : mMeal.id;
    }

    private MealMainStepView getMealStepView() {
        // Can be null before the pager has built the page, which is why each caller checks it.
        return (MealMainStepView) getStepViewById(R.id.meal_main_step);
    }

    @Override
    protected WizardAppearanceType getWizardType() {
        return WizardAppearanceType.VERSION_2;
    }

    @Override
    protected WizardPagerAdapter createAdapter() {
        return new MealPagerAdapter(this);
    }

    @Override
    protected void doUserAction(int currentStep) {
        goNextStep();
    }

    @Override
    protected String getActionName(int step) {
        return getString(R.string.validate);
    }

    @Override
    protected boolean isItemMenuOverflowVisible() {
        return true;
    }

    @Override
    protected void showOverflowMenu() {
        // The overflow action adds a food: the food search opens for this meal.
        if (mMultiClicksFilter.isClickEnable()) {
            // The search starts with no query and carries the link id and the meal type.
            UIUtils.startActivityFade(this, SearchActivity.newInstance(SearchActivity.SearchType.FOOD,
                    BrowseFoodsListBySearchFragment.createBundle(null, getMealLinkId(), mMeal.type)));
        }
    }

    // Step listener

    @Override
    public void onShowMealType() {
        // Repeated taps are dropped, so only one type dialog opens.
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        // The items are the MealType values; -1 marks no selection when the meal has no type yet.
        // Clear and cancel leave the type as it was.
        mCurrentDialogFragment = new WeakReference<>(new ListDialogFragment.Builder(this)
                .setTitle(getString(R.string.meal))
                .setItems(MealType.toStringArray(), MealType.getValues())
                .setCurrentSelection(mMeal.type != null ? mMeal.type.getValue() : -1)
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int value) {
                        // The chosen value becomes the meal's type, and the step view shows its
                        // name, or an empty label when fromInteger gives null.
                        mMeal.type = MealType.fromInteger(value);
                        MealMainStepView stepView = getMealStepView();
                        if (stepView != null) {
                            stepView.setMealTypeName(mMeal.type != null ? mMeal.type.toString() : "");
                        }
                    }

                    @Override
                    public void onClearClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    @Override
    public void showFood(FoodPreview foodPreview) {
        // The food opens for this meal: its serving can be changed or the food removed.
        if (mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.FOOD,
                    FoodForm.createBundle(foodPreview, null, mMeal.type, false, getMealLinkId())));
        }
    }

    @Override
    public void showOverflowMenu(View v, int rowPosition, FoodPreview item) {
        // A single Delete item; choosing it removes the row's food by id, with no confirmation.
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(R.string.delete);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            removeFood(item.id);
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void selectCategory(FoodCategory foodCategory) {
        if (mMultiClicksFilter.isClickEnable()) {
            // The category browse screen gets the category id, the meal type and the link id, and
            // is passed the category name.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_FOODS_BY_CATEGORY,
                    BrowseFoodsListByCategoryFragment.createBundle(null, mMeal.type, foodCategory.id, getMealLinkId()),
                    foodCategory.name, null));
        }
    }

    // Foods

    private void refreshFoods() {
        // The list is redrawn at once; the totals follow later, when the queued job posts
        // RefreshMealWizardNutrientsEvent.
        MealMainStepView stepView = getMealStepView();
        if (stepView != null) {
            stepView.refreshFeedList();
        }
        MyApplication.getInstance().getJobManager().addJobInBackground(
                MealJob.computeMealWizardNutrients(mMeal.nutrients, mMeal.foods, false));
    }

    private void removeFood(long foodId) {
        // Removes only the first food with that id and then refreshes; an id not in the list
        // changes nothing and queues no job.
        for (int i = 0; i < mMeal.foods.size(); i++) {
            if (mMeal.foods.get(i).id == foodId) {
                mMeal.foods.remove(i);
                refreshFoods();
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddFoodIntoMealEvent event) {
        // Appended as is: a food whose id is already listed is added again, and a removal or an
        // update then reaches only the first copy.
        mMeal.foods.add(event.mFood);
        refreshFoods();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateFoodIntoMealEvent event) {
        // Only the first food with a matching id is replaced; with no match the list stays the
        // same, but the totals are still recomputed.
        for (int i = 0; i < mMeal.foods.size(); i++) {
            if (mMeal.foods.get(i).id == event.mFood.id) {
                mMeal.foods.set(i, event.mFood);
                break;
            }
        }
        refreshFoods();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteFoodFromMealEvent event) {
        removeFood(event.mFoodId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.RefreshMealWizardNutrientsEvent event) {
        MealMainStepView stepView = getMealStepView();
        if (stepView != null) {
            stepView.refreshMealCharacteristics(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.CreateMealEvent event) {
        // Runs before either outcome, so no dialog is left over the screen or over the error.
        destroyCurrentDialog();
        if (event.mIsSuccessful && event.mMeal != null) {
            // A meal created from a diary day goes into that day.
            if (!TextUtils.isEmpty(mMealDate)) {
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        MealJob.addMealDiary(event.mMeal.id, mMealDate, mMeal.type));
            }
            exit();
        } else {
            // An unsuccessful event, or one without a meal, keeps the screen open with its foods,
            // so the user can validate again.
            showErrorMessage(getString(R.string.generic_error));
        }
    }

    // Save

    @Override
    protected void save() {
        MealMainStepView stepView = getMealStepView();
        SetMealRequestParams params = new SetMealRequestParams();
        // The typed name wins; without the step view the stored name is sent.
        params.name = (stepView != null) ? stepView.getName() : mMeal.name;
        params.mealType = mMeal.type;
        params.foods = new ArrayList<>();
        // Foods keep their list order; serving fields are set only when the food has a serving,
        // otherwise they keep the defaults of SetFoodMealRequestParams.
        for (FoodPreview food : mMeal.foods) {
            SetFoodMealRequestParams foodParams = new SetFoodMealRequestParams();
            foodParams.foodId = food.id;
            if (food.serving != null) {
                foodParams.foodServerId = food.serving.foodServerId;
                foodParams.foodTypeServerId = food.serving.foodTypeServerId;
                foodParams.nbOfServings = food.serving.nbOfServings;
            }
            params.foods.add(foodParams);
        }

        if (mIsNewMeal) {
            // The screen closes when the meal is created, so it can be added to the diary day.
            showWaitingPopup();
            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.createMeal(params));
        } else {
            // An existing meal is updated in the background and the screen exits at once, without
            // waiting for the result.
            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.updateMeal(mMeal.id, params));
            exit();
        }
    }

    private class MealPagerAdapter extends WizardPagerAdapter {

        MealPagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View instantiateView(int position) {
            // The only page: its id lets getMealStepView find it, and it is handed mMeal itself.
            MealMainStepView stepView = new MealMainStepView(getContext());
            stepView.setId(R.id.meal_main_step);
            stepView.setMeal(mMeal);
            return stepView;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
