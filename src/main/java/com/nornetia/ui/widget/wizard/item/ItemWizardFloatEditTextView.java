/*
 * Extends the text input with a unit label and restricts the field to numbers. Its input type and
 * digit filter are rebuilt whenever one of the limits changes.
 */
package com.nornetia.ui.widget.wizard.item;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.ui.util.DecimalDigitsInputFilter;

/**
 * Input of a number in a wizard step, with its unit after the field; the number of digits before
 * and after the decimal separator is limited.
 */
public class ItemWizardFloatEditTextView extends ItemWizardEditTextView {

    private final AppCompatTextView mScaleTextView;
    /**
     * The defaults allow 6 digits before the separator and 2 after it.
     */
    private int mNbDecimals = 2;
    private int mNbDigitsBeforeZero = 6;
    private int mNbDigitsAfterZero = 2;

    public ItemWizardFloatEditTextView(Context context) {
        this(context, null);
    }

    public ItemWizardFloatEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleTextView = findViewById(R.id.wizard_item_scale);
        // Field initializers have run by now, unlike during the superclass constructor, so the
        // defaults apply to the field from the start.
        refreshInput();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_wizard_float_edit_text_view;
    }

    public void setScaleValue(String scale) {
        mScaleTextView.setText(scale);
    }

    public int getNbDecimals() {
        return mNbDecimals;
    }

    public void setNbDecimals(int nbDecimals) {
        mNbDecimals = nbDecimals;
        refreshInput();
    }

    public void setNbDigitsBeforeZero(int nbDigits) {
        mNbDigitsBeforeZero = nbDigits;
        refreshInput();
    }

    public void setNbDigitsAfterZero(int nbDigits) {
        mNbDigitsAfterZero = nbDigits;
        refreshInput();
    }

    private void refreshInput() {
        // With zero or fewer decimals the input type has no decimal flag.
        mEditText.setInputType(mNbDecimals > 0 ?
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL :
                InputType.TYPE_CLASS_NUMBER);
        // The filter gets the smaller of the two decimal limits, for example 3 after-zero digits
        // with 2 decimals gives 2. setFilters replaces any filter already on the field.
        mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(mNbDigitsBeforeZero, Math.min(mNbDigitsAfterZero, mNbDecimals))});
    }
}
