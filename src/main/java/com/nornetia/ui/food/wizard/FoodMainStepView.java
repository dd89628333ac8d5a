/*
 * First wizard step, holding the food's name, brand, barcode and category. The hosting context
 * must implement OnFoodMainInformationListener. Tapping the barcode or category row asks it to
 * open the reader or the category list, and it writes the outcome back through setBarcodeValue and
 * setCategoryName. The wizard reads getName and getBrand and calls isValidStep, which accepts the
 * step once the formatted name is not empty.
 */
package com.nornetia.ui.food.wizard;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nornetia.R;
import com.nornetia.model.food.Food;
import com.nornetia.ui.widget.wizard.item.ItemWizardEditTextView;
import com.nornetia.ui.widget.wizard.item.ItemWizardTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.StringUtils;

/**
 * First step of the food wizard: name, brand, barcode (read with the code reader) and category.
 */
public class FoodMainStepView extends WizardBaseStepView {

    private static final int MAX_NAME_LENGTH = 60;

    /**
     * Implemented by the hosting context; the results come back through the setters of this view.
     */
    public interface OnFoodMainInformationListener {
        void onRunBarcodeReader();

        void onShowFoodCategories();
    }

    private OnFoodMainInformationListener mListener;
    private ItemWizardEditTextView mNameEditText;
    private ItemWizardEditTextView mBrandEditText;
    private ItemWizardTextView mBarcodeTextView;
    private ItemWizardTextView mCategoryTextView;

    public FoodMainStepView(Context context) {
        super(context);
    }

    public FoodMainStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodMainStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // Throws ClassCastException when the view is inflated in a context that does not implement
        // the interface.
        mListener = (OnFoodMainInformationListener) getContext();
        mNameEditText = findViewById(R.id.name);
        mBrandEditText = findViewById(R.id.brand);
        mBarcodeTextView = findViewById(R.id.barcode);
        mCategoryTextView = findViewById(R.id.category);

        // Limits the name to MAX_NAME_LENGTH characters as it is entered.
        mNameEditText.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        // The shared click filter keeps fast repeated taps from opening the reader twice.
        mBarcodeTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onRunBarcodeReader();
            }
        });
        mCategoryTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onShowFoodCategories();
            }
        });
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_food_main_step_view;
    }

    @Override
    protected WizardActivity.WizardAppearanceType getWizardType() {
        return WizardActivity.WizardAppearanceType.VERSION_2;
    }

    /**
     * Fills the fields from the food being updated; null when a food is created.
     */
    public void setFood(Food food) {
        // Null leaves the fields empty for a new food, and a food without a category shows an
        // empty category row.
        if (food != null) {
            mNameEditText.setValue(food.name);
            mBrandEditText.setValue(food.brand);
            setCategoryName(food.category != null ? food.category.name : "");
        }
    }

    public void setName(String name) {
        mNameEditText.setValue(name);
    }

    public void setBarcodeValue(String barcode) {
        mBarcodeTextView.setValue(barcode);
    }

    public void setCategoryName(String categoryName) {
        mCategoryTextView.setValue(categoryName);
    }

    public String getName() {
        // The name is passed through StringUtils.formatFoodName, so validity is judged on the
        // formatted text, not on the raw input.
        return StringUtils.formatFoodName(mNameEditText.getValue());
    }

    public String getBrand() {
        String brand = mBrandEditText.getValue();
        // Surrounding spaces are dropped; a null value stays null.
        return brand != null ? brand.trim() : null;
    }

    @Override
    public boolean isValidStep() {
        return !TextUtils.isEmpty(getName());
    }

    @Override
    public String getValidationErrorMessage() {
        // Null when the step is valid, so callers can test the message alone.
        return isValidStep() ? null : getContext().getString(R.string.invalid_name);
    }
}
