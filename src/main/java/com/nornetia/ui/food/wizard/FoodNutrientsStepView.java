/*
 * Last wizard step, with one numeric field per label value plus a switch telling whether the
 * values are per user serving. init sets every field's unit, taking the energy unit from the
 * user's current energy setting, and setFood fills the fields from an existing food in that same
 * unit. getNutrients turns the typed text into the request's strings: a decimal comma becomes a
 * point, and energy is converted from kilojoules to whole kilocalories when needed. isValidStep
 * needs energy, proteins, carbohydrates and fats; sugars, saturated fats, fibers and salt may stay
 * empty.
 */
package com.nornetia.ui.food.wizard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nornetia.R;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.SetFoodRequestParams;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;
import com.nornetia.ui.widget.wizard.item.ItemWizardFloatEditTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.util.HelpUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Last step of the food wizard: the values of the nutrition label, for 100 g / 100 ml or for one
 * serving of the user. The energy is typed in the user's energy unit and sent in kilocalories.
 */
public class FoodNutrientsStepView extends WizardBaseStepView {

    /**
     * Number of kilojoules in one kilocalorie, used to divide a kJ entry.
     */
    private static final float KILOJOULES_PER_KILOCALORIE = 4.184f;

    private ItemWizardCompoundButtonView mPerServingButton;
    private ItemWizardFloatEditTextView mEnergyEditText;
    private ItemWizardFloatEditTextView mProteinsEditText;
    private ItemWizardFloatEditTextView mCarbohydratesEditText;
    private ItemWizardFloatEditTextView mSugarsEditText;
    private ItemWizardFloatEditTextView mFatsEditText;
    private ItemWizardFloatEditTextView mSaturatedFatsEditText;
    private ItemWizardFloatEditTextView mFibersEditText;
    private ItemWizardFloatEditTextView mSaltEditText;

    public FoodNutrientsStepView(Context context) {
        super(context);
    }

    public FoodNutrientsStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodNutrientsStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        mPerServingButton = findViewById(R.id.per_serving);
        mEnergyEditText = findViewById(R.id.energy);
        mProteinsEditText = findViewById(R.id.proteins);
        mCarbohydratesEditText = findViewById(R.id.carbohydrates);
        mSugarsEditText = findViewById(R.id.sugars);
        mFatsEditText = findViewById(R.id.fats);
        mSaturatedFatsEditText = findViewById(R.id.saturated_fats);
        mFibersEditText = findViewById(R.id.fibers);
        mSaltEditText = findViewById(R.id.salt);

        mPerServingButton.setTitle(getContext().getString(R.string.food_nutrients_per_serving));
        // The unit label follows the setting as it is read at this moment.
        mEnergyEditText.setScaleValue(isKilojoules() ? "kJ" : "kcal");
        // Energy is entered as a whole number; the other fields keep the field's default number of
        // decimals.
        mEnergyEditText.setNbDecimals(0);
        String grams = "g";
        mProteinsEditText.setScaleValue(grams);
        mCarbohydratesEditText.setScaleValue(grams);
        mSugarsEditText.setScaleValue(grams);
        mFatsEditText.setScaleValue(grams);
        mSaturatedFatsEditText.setScaleValue(grams);
        mFibersEditText.setScaleValue(grams);
        mSaltEditText.setScaleValue(grams);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_food_nutrients_step_view;
    }

    /**
     * Read on each call, so init, setFood and getNutrients each look at the current setting.
     */
    private static boolean isKilojoules() {
        return EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOJOULES;
    }

    /**
     * Fills the values of the food being updated; null when a food is created.
     */
    public void setFood(Food food) {
        if (food == null) {
            return;
        }
        // Restores the per-serving switch from the food's flag.
        mPerServingButton.setState(food.isCustomServing);
        Nutrients nutrients = food.nutrients;
        if (nutrients != null) {
            // Picks the KJ or KCAL value of the food so that the field holds a number in the unit
            // its label shows.
            mEnergyEditText.setValue(nutrients.getNutrientValue(isKilojoules() ? NutrientType.KJ : NutrientType.KCAL));
            mProteinsEditText.setValue(nutrients.getNutrientValue(NutrientType.PROT));
            mCarbohydratesEditText.setValue(nutrients.getNutrientValue(NutrientType.CARB));
            mSugarsEditText.setValue(nutrients.getNutrientValue(NutrientType.TSUG));
            mFatsEditText.setValue(nutrients.getNutrientValue(NutrientType.FAT));
            mSaturatedFatsEditText.setValue(nutrients.getNutrientValue(NutrientType.TSAT));
            mFibersEditText.setValue(nutrients.getNutrientValue(NutrientType.TDF));
            mSaltEditText.setValue(nutrients.getNutrientValue(NutrientType.NACL));
        }
    }

    /**
     * True when the values are those of one serving of the user instead of 100 g / 100 ml.
     */
    public boolean isCustomServing() {
        // Read from the switch itself, so it reflects the user's last choice.
        return mPerServingButton.getState();
    }

    /**
     * Every field left empty is sent as null.
     */
    public SetFoodRequestParams.Nutrients getNutrients() {
        SetFoodRequestParams.Nutrients nutrients = new SetFoodRequestParams.Nutrients();
        String energy = valueOf(mEnergyEditText);
        if (energy != null && isKilojoules()) {
            // Example: 418 kJ gives 418 / 4.184 = 99.9, rounded half up to "100". In kilocalories
            // the typed text is sent as it is, after the comma replacement.
            energy = new BigDecimal(HelpUtils.toFloat(energy) / KILOJOULES_PER_KILOCALORIE)
                    .setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        nutrients.energy = energy;
        nutrients.prot = valueOf(mProteinsEditText);
        nutrients.carb = valueOf(mCarbohydratesEditText);
        nutrients.tsug = valueOf(mSugarsEditText);
        nutrients.fat = valueOf(mFatsEditText);
        nutrients.tsat = valueOf(mSaturatedFatsEditText);
        nutrients.tdf = valueOf(mFibersEditText);
        nutrients.nacl = valueOf(mSaltEditText);
        return nutrients;
    }

    private static String valueOf(ItemWizardFloatEditTextView editText) {
        String value = editText.getValue();
        // Empty text becomes null rather than "", and "12,5" becomes "12.5", so the request always
        // carries a decimal point whatever separator was typed.
        return TextUtils.isEmpty(value) ? null : value.replace(',', '.');
    }

    /**
     * The energy and the three macronutrients are needed.
     */
    @Override
    public boolean isValidStep() {
        // Uses valueOf, so a field counts as filled only when its text is not empty.
        return valueOf(mEnergyEditText) != null && valueOf(mProteinsEditText) != null
                && valueOf(mCarbohydratesEditText) != null && valueOf(mFatsEditText) != null;
    }

    @Override
    public String getValidationErrorMessage() {
        return isValidStep() ? null : getContext().getString(R.string.food_nutrients_required);
    }
}
