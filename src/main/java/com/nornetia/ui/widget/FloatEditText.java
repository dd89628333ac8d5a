/*
 * Restricts typing to a decimal number by installing one input filter that rebuilds the text as it
 * would read after each edit and rejects the edit when isValid fails. isValid allows only digits
 * and at most one point or comma, and caps the digits before the separator at mNbDigitsBeforeZero,
 * five unless changed.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of a decimal number: digits and one decimal separator (a point or a comma), with at most a
 * set number of digits before the separator.
 */
public class FloatEditText extends AppCompatEditText {

    private int mNbDigitsBeforeZero = 5;

    public FloatEditText(Context context) {
        super(context);
        init();
    }

    public FloatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{mDecimalFilter});
    }

    /**
     * Most digits of the whole part.
     */
    public void setNbDigitsBeforeZero(int nbDigits) {
        // Only later edits are checked against the new limit; text already in the field is not
        // filtered again.
        mNbDigitsBeforeZero = nbDigits;
    }

    /**
     * Instance initializers run before the constructor body, so this filter already exists when
     * init installs it, even though it is declared below.
     */
    private final InputFilter mDecimalFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());

            // Null accepts the edit as typed; an empty string replaces the inserted characters
            // with nothing.
            return isValid(result) ? null : "";
        }
    };

    private boolean isValid(String text) {
        int separatorIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.' || c == ',') {
                if (separatorIndex != -1) {
                    return false;
                }
                separatorIndex = i;
            } else if (!Character.isDigit(c)) {
                return false;
            }
        }

        // With no separator every character counts as a whole digit: "123456" gives 6 and is
        // refused under the default of 5, while "12345,6" gives separatorIndex 5 and is accepted;
        // an empty text gives 0 and passes.
        int wholeDigits = separatorIndex == -1 ? text.length() : separatorIndex;

        return wholeDigits <= mNbDigitsBeforeZero;
    }
}
