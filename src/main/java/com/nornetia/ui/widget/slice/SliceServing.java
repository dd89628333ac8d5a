/*
 * Holds the serving inputs for a food, meal or recipe: a meal-type row, a number field and a scale
 * label, each wired to listeners passed in. A TextWatcher on the number field forwards the text to
 * the value listener only when it passes isValidValue. Text set through setValue is not forwarded,
 * because setValue raises a flag around its own setText. Validation uses the pattern built by
 * setValueRegex when present, and otherwise accepts any non-negative float, reading a comma as a
 * decimal point. setEnabled is overridden to pass the state down to the inner inputs.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.meal.MealType;

import java.util.regex.Pattern;

/**
 * Slice of the serving of a food, meal or recipe: the meal it goes in, the number of servings,
 * typed by the user, and the serving scale (portion, gram...), chosen in a dialog. Each valid
 * number typed is told to the listener.
 */
public class SliceServing extends SliceView {

    public interface OnValueChangedListener {
        void onValueChanged(String value);
    }

    private final View mMealTypeLayout;
    private final AppCompatTextView mMealTypeTextView;
    private final View mServingLayout;
    private final AppCompatEditText mValueEditText;
    private final AppCompatTextView mScaleTextView;
    private final View mScaleIconView;
    private OnValueChangedListener mValueChangedListener;
    /**
     * Null until setValueRegex gets a non-empty regex. While null, validation falls back to
     * parsing a float.
     */
    private Pattern mValuePattern;
    /**
     * True only during setValue. setText runs the TextWatcher synchronously, so without this flag
     * a value set in code would be reported as if typed.
     */
    private boolean mIsSettingValue;

    public SliceServing(Context context) {
        this(context, null);
    }

    public SliceServing(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMealTypeLayout = findViewById(R.id.slice_meal_type_layout);
        mMealTypeTextView = findViewById(R.id.slice_meal_type);
        mServingLayout = findViewById(R.id.slice_serving_layout);
        mValueEditText = findViewById(R.id.slice_value);
        mScaleTextView = findViewById(R.id.slice_scale);
        mScaleIconView = findViewById(R.id.slice_scale_icon);
        mValueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only what the user types, and only a valid number, is told
                if (!mIsSettingValue && mValueChangedListener != null && isValidValue(s.toString())) {
                    mValueChangedListener.onValueChanged(s.toString());
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_serving_view;
    }

    private boolean isValidValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Commas are accepted as decimal separators, so "1,5" is checked as "1.5". The listener
        // still receives the original text with its comma.
        String normalized = value.replace(',', '.');
        if (mValuePattern != null) {
            // matches requires the whole string to fit, so "1.5x" is rejected.
            return mValuePattern.matcher(normalized).matches();
        }
        try {
            // Negative numbers fail: "-1" parses but is below 0. A non-number throws and returns
            // false.
            return Float.parseFloat(normalized) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setValueChangedListener(OnValueChangedListener listener) {
        mValueChangedListener = listener;
    }

    /**
     * The decimals allowed after the separator, as alternatives ("0|5" for halves).
     */
    public void setValueRegex(String decimalsRegex) {
        // Example: "0|5" gives \d+([.](0|5))?, which accepts "2", "2.0" and "2.5" but rejects
        // "2.3", ".5" and "2.". An empty regex clears the pattern.
        mValuePattern = TextUtils.isEmpty(decimalsRegex) ? null : Pattern.compile("\\d+([.](" + decimalsRegex + "))?");
    }

    public void setValue(String value) {
        mIsSettingValue = true;
        mValueEditText.setText(value);
        mIsSettingValue = false;
    }

    public String getValue() {
        // Returns the raw text, comma included, whether it is valid or not.
        return mValueEditText.getText() != null ? mValueEditText.getText().toString() : null;
    }

    public void setScale(String scale) {
        mScaleTextView.setText(scale);
    }

    public void setScaleClickListener(View.OnClickListener listener) {
        mScaleTextView.setOnClickListener(listener);
        // The label and its icon get the same listener, so a tap on either does the same thing.
        mScaleIconView.setOnClickListener(listener);
    }

    public void setScaleIconVisibility(int visibility) {
        mScaleIconView.setVisibility(visibility);
    }

    public void setMealType(MealType mealType) {
        // A null meal type clears the label.
        mMealTypeTextView.setText(mealType != null ? mealType.toString() : null);
    }

    public void setMealTypeClickListener(View.OnClickListener listener) {
        mMealTypeLayout.setOnClickListener(listener);
    }

    public void setMealTypeVisibility(int visibility) {
        mMealTypeLayout.setVisibility(visibility);
    }

    public void setMealServingVisibility(int visibility) {
        mServingLayout.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not reach child views, so each input is set here explicitly.
        mValueEditText.setEnabled(enabled);
        mScaleTextView.setEnabled(enabled);
        mScaleIconView.setEnabled(enabled);
        mMealTypeLayout.setEnabled(enabled);
    }
}
