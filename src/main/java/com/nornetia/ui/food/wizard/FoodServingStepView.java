/*
 * Second wizard step, holding the food type row and the user's own serving: a switch, a name, a
 * quantity and the quantity's unit. The host context must implement OnFoodServingListener. Tapping
 * the type or unit row asks it to show a list, and it answers through setFoodType and
 * setCustomServingType. The host also shows or hides the type row through setFoodTypeVisibility.
 * isValidStep accepts the step when the switch is off, or when the formatted name is not empty and
 * the quantity parses above zero.
 */
package com.nornetia.ui.food.wizard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nornetia.R;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodType;
import com.nornetia.model.nutrition.CustomServingType;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.ui.widget.wizard.item.ItemWizardCompoundButtonView;
import com.nornetia.ui.widget.wizard.item.ItemWizardEditTextView;
import com.nornetia.ui.widget.wizard.item.ItemWizardFloatEditTextView;
import com.nornetia.ui.widget.wizard.item.ItemWizardTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

/**
 * Second step of the food wizard: the food type (when the food has no category) and the user's
 * own serving: its name, its quantity and the unit of the quantity.
 */
public class FoodServingStepView extends WizardBaseStepView {

    /**
     * Implemented by the hosting context; choices come back through setFoodType and
     * setCustomServingType.
     */
    public interface OnFoodServingListener {
        void onShowFoodType();

        void onShowCustomServingType();
    }

    private OnFoodServingListener mListener;
    private ItemWizardTextView mFoodTypeTextView;
    private ItemWizardCompoundButtonView mCustomServingButton;
    private ItemWizardEditTextView mCustomServingNameEditText;
    private ItemWizardFloatEditTextView mCustomServingValueEditText;
    private ItemWizardTextView mCustomServingTypeTextView;

    public FoodServingStepView(Context context) {
        super(context);
    }

    public FoodServingStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodServingStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // Throws ClassCastException when the host context does not implement the interface.
        mListener = (OnFoodServingListener) getContext();
        mFoodTypeTextView = findViewById(R.id.food_type);
        mCustomServingButton = findViewById(R.id.custom_serving);
        mCustomServingNameEditText = findViewById(R.id.custom_serving_name);
        mCustomServingValueEditText = findViewById(R.id.custom_serving_value);
        mCustomServingTypeTextView = findViewById(R.id.custom_serving_type);

        mCustomServingButton.setTitle(getContext().getString(R.string.food_custom_serving_use));
        // The shared click filter drops rapid repeated taps so that a list opens once.
        mFoodTypeTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onShowFoodType();
            }
        });
        mCustomServingTypeTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onShowCustomServingType();
            }
        });
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_food_serving_step_view;
    }

    /**
     * Fills the user's serving of the food being updated; null when a food is created.
     */
    public void setFood(Food food) {
        // The switch is on only when the food has a serving returned by getMineServing; a new food
        // starts with it off.
        Serving serving = food != null ? food.getMineServing() : null;
        mCustomServingButton.setState(serving != null);
        if (serving != null) {
            mCustomServingNameEditText.setValue(serving.name);
            mCustomServingValueEditText.setValue(serving.nbOfServings);
        }
    }

    public void setFoodType(FoodType foodType) {
        // A null type clears the row to an empty text.
        mFoodTypeTextView.setValue(foodType != null ? foodType.name : "");
    }

    public void setFoodTypeVisibility(int visibility) {
        mFoodTypeTextView.setVisibility(visibility);
    }

    public void setCustomServingType(CustomServingType customServingType) {
        mCustomServingTypeTextView.setValue(customServingType != null ? customServingType.toString() : "");
        // The unit's abbreviation also becomes the label next to the quantity, so the two rows
        // stay in step.
        mCustomServingValueEditText.setScaleValue(customServingType != null ? customServingType.toAbbrString() : "");
    }

    public boolean isCustomServingUsed() {
        return mCustomServingButton.getState();
    }

    public String getCustomServingName() {
        // Passed through StringUtils.formatCustomServingName before it is checked or sent.
        return StringUtils.formatCustomServingName(mCustomServingNameEditText.getValue());
    }

    public String getCustomServingValue() {
        // Returned as typed, with no parsing.
        return mCustomServingValueEditText.getValue();
    }

    /**
     * A serving of the user needs a name and a quantity above zero.
     */
    @Override
    public boolean isValidStep() {
        // Example: with the switch on, name "Bowl" and quantity "0" fail because 0 is not above
        // zero; with the switch off the step passes whatever the other fields hold.
        return !isCustomServingUsed() || (!TextUtils.isEmpty(getCustomServingName())
                && HelpUtils.toFloat(getCustomServingValue()) > 0f);
    }

    @Override
    public String getValidationErrorMessage() {
        return isValidStep() ? null : getContext().getString(R.string.food_custom_serving_invalid);
    }
}
