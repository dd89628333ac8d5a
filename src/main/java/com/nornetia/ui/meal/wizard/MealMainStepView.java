/*
 * Provides the first step of a meal wizard: a name field capped at 60 characters, a meal-type row,
 * a list of the meal's foods and a nutrient summary panel. init wires the views and casts the
 * hosting Context to OnMealTypeListener, which then serves both the meal-type row and the food
 * adapter. setMeal must run after init, since it fills the fields, loads the list and queues a
 * background nutrient computation. refreshMealCharacteristics reads the stored meal, so it also
 * depends on setMeal having run. Only the typed name is kept across saved-state round trips.
 */
package com.nornetia.ui.meal.wizard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.meal.Meal;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.ui.adapter.ItemFoodAdapter;
import com.nornetia.ui.widget.FoodMealRecipeMainCharacteristics;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.wizard.item.ItemWizardEditTextView;
import com.nornetia.ui.widget.wizard.item.ItemWizardTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

public class MealMainStepView extends WizardBaseStepView {

    /**
     * Each constructor generates this per instance, and init passes it to the food adapter as its
     * first argument.
     */
    private final long mUniqueId;
    private ItemWizardEditTextView mNameEditText;
    private ItemWizardTextView mMealTypeEditText;
    private OnMealTypeListener mListener;
    private FoodMealRecipeMainCharacteristics mMealMainCharacteristics;
    private ItemFoodAdapter mItemFoodAdapter;
    private Meal mMeal;

    public MealMainStepView(Context context) {
        super(context);

        mUniqueId = HelpUtils.generateUniqueInteger();
    }

    public MealMainStepView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mUniqueId = HelpUtils.generateUniqueInteger();
    }

    public MealMainStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mUniqueId = HelpUtils.generateUniqueInteger();
    }

    @Override
    protected void init() {
        super.init();

        // A ClassCastException is thrown here if the hosting Context does not implement
        // OnMealTypeListener.
        mListener = (OnMealTypeListener) getContext();
        mNameEditText = (ItemWizardEditTextView) findViewById(R.id.name);
        mMealTypeEditText = (ItemWizardTextView) findViewById(R.id.meal_type);
        // setFilters replaces any existing filters, so this single LengthFilter is the only one
        // left; typing a 61st character is refused.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(60);
        mNameEditText.getEditTextView().setFilters(FilterArray);
        mMealMainCharacteristics = (FoodMealRecipeMainCharacteristics) findViewById(R.id.main_characteristics);
        RecyclerView items = (RecyclerView) findViewById(R.id.feed_list);
        findViewById(R.id.root_main_characteristics).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_4));

        items.setHasFixedSize(true);
        items.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        // The adapter starts with no data; refreshFeedList supplies the foods once setMeal has
        // run.
        mItemFoodAdapter = new ItemFoodAdapter(mUniqueId, getContext(), null, -1, true, true, mListener);
        items.setAdapter(mItemFoodAdapter);

        mNameEditText.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mMealTypeEditText.setOnClickListener(v -> {
            mListener.onShowMealType();
        });
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_meal_main_step_view;
    }

    @Override
    protected WizardActivity.WizardAppearanceType getWizardType() {
        return WizardActivity.WizardAppearanceType.VERSION_2;
    }

    @Override
    public boolean isValidStep() {

        // Validation has a side effect: the name is reformatted through formatMealName and written
        // back to the field before the check. A null or empty result fails the step.
        mNameEditText.setValue(StringUtils.formatMealName(getName()));

        return !TextUtils.isEmpty(mNameEditText.getValue()) && mNameEditText.getValue().length() >= 1;
    }

    @Override
    public String getValidationErrorMessage() {
        // Applies the same test as isValidStep but without reformatting, so it reflects whatever
        // value the last validation wrote back. It returns null when the step is valid.
        if (!TextUtils.isEmpty(mNameEditText.getValue()) && mNameEditText.getValue().length() >= 1)
            return null;

        return getContext().getString(R.string.invalid_name);
    }

    /**
     * meal must not be null, because its fields are read at once. A null type shows as an empty
     * string. The keyboard opens only when the name is empty, as for a meal without a name yet.
     */
    public void setMeal(Meal meal) {
        mMeal = meal;

        mNameEditText.setValue(mMeal.name);
        setMealTypeName(mMeal.type != null ? mMeal.type.toString() : "");

        refreshFeedList();

        MyApplication.getInstance().getJobManager().addJobInBackground(
                MealJob.computeMealWizardNutrients(mMeal.nutrients, mMeal.foods, true));

        if (TextUtils.isEmpty(mMeal.name))
            mNameEditText.showKeyboard(false);
    }

    public void refreshFeedList() {
        // Replaces the adapter's whole data set with the meal's foods converted to base models and
        // redraws every row.
        mItemFoodAdapter.setData(mMeal.foodsToBaseModel());
        mItemFoodAdapter.notifyDataSetChanged();
    }

    public void refreshMealCharacteristics(MealJob.RefreshMealWizardNutrientsEvent event) {

        mMealMainCharacteristics.setNutrientsDistribution(event.mPercentCarbs, event.mPercentProts, event.mPercentFats);

        // The unit chooses the nutrient: KCAL for kilocalories, otherwise KJ. If the chosen one is
        // missing, energy shows "0". For example, if the unit is kilojoules and only KCAL is
        // present, "0" is shown.
        if (((EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES) ? mMeal.nutrients.getNutrient(NutrientType.KCAL) : mMeal.nutrients.getNutrient(NutrientType.KJ)) != null) {
            mMealMainCharacteristics.setEnergy(((EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES) ? mMeal.nutrients.getNutrient(NutrientType.KCAL).computedWithoutScale : mMeal.nutrients.getNutrient(NutrientType.KJ).computedWithoutScale));
        } else {
            mMealMainCharacteristics.setEnergy("0");
        }

        // Each macronutrient shows its computed value or "-" when absent, unlike energy, which
        // falls back to "0".
        BasicNutrient nutrientCarb = mMeal.nutrients.getNutrient(NutrientType.CARB);
        mMealMainCharacteristics.setCarbohydrates((nutrientCarb != null) ? nutrientCarb.computed : "-");

        BasicNutrient nutrientProt = mMeal.nutrients.getNutrient(NutrientType.PROT);
        mMealMainCharacteristics.setProteins((nutrientProt != null) ? nutrientProt.computed : "-");

        BasicNutrient nutrientFat = mMeal.nutrients.getNutrient(NutrientType.FAT);
        mMealMainCharacteristics.setFats((nutrientFat != null) ? nutrientFat.computed : "-");
    }

    public String getName() {
        return mNameEditText.getValue();
    }

    public void setMealTypeName(String name) {
        mMealTypeEditText.setValue(name);
    }

    @Override
    protected Parcelable onSaveState(Parcelable state) {
        // Only the name is written to the saved state; the meal type and the food list are filled
        // again through setMeal.
        final SavedState savedState = new SavedState(state);
        savedState.mNameEditText = mNameEditText.getValue();
        return savedState;
    }

    @Override
    protected void onRestoreState(CustomSavedState state) {
        SavedState savedState = (SavedState) state;
        mNameEditText.setValue(savedState.mNameEditText);
    }

    @Override
    protected void initAfterRestoreState() {
        // Focus goes back to the name field once the restored value has been set.
        mNameEditText.setFocus();
    }

    @Override
    protected boolean scrollToTopDuringInit() {
        return true;
    }

    /**
     * The parcel constructor must read fields in the same order writeToParcel writes them:
     * superclass data first, then the name string.
     */
    private static class SavedState extends CustomSavedState {

        String mNameEditText;

        SavedState(Parcelable savedInstanceState) {
            super(savedInstanceState);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            mNameEditText = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mNameEditText);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * The host implements this interface to open the meal-type choice and, through the inherited
     * ItemFoodListener, to handle the food list's item callbacks.
     */
    public interface OnMealTypeListener extends ItemFoodAdapter.ItemFoodListener {

        void onShowMealType();
    }
}
