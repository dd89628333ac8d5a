/*
 * Filters text edits, keeping an edit only if the resulting text matches a pattern built from the
 * digit limit before the separator, the limit after it, and the character class allowed after it.
 * Each setter rebuilds the pattern, so new limits apply from the next edit onward.
 */
package com.nornetia.ui.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input filter that limits the number of digits after and (decimal point) before the zero and supports
 * some custom digits.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private int mDigitsBeforeZero;
    private int mDigitsAfterZero;
    private String mDigitsRegexAfterZero;
    private Pattern mPattern;

    /**
     * By default, only the digits 0-9 are allowed after the separator.
     */
    public DecimalDigitsInputFilter(Integer digitsBeforeZero, Integer digitsAfterZero) {
        this(digitsBeforeZero, digitsAfterZero, "0-9");
    }

    public DecimalDigitsInputFilter(Integer digitsBeforeZero, Integer digitsAfterZero, String digitsAfterZero2) {
        mDigitsBeforeZero = digitsBeforeZero;
        mDigitsAfterZero = digitsAfterZero;
        mDigitsRegexAfterZero = digitsAfterZero2;
        buildPattern();
    }

    public void setNbDigitsBeforeZero(int digitsBeforeZero) {
        mDigitsBeforeZero = digitsBeforeZero;
        buildPattern();
    }

    public void setNbDigitsAfterZero(int digitsAfterZero) {
        mDigitsAfterZero = digitsAfterZero;
        buildPattern();
    }

    public void setDigitsRegexAfterZero(String digitsRegexAfterZero) {
        mDigitsRegexAfterZero = digitsRegexAfterZero;
        buildPattern();
    }

    private void buildPattern(){
        // The first alternative is an optional minus, then up to mDigitsBeforeZero digits matched
        // possessively, then an optional '.' or ',' with up to mDigitsAfterZero characters from
        // the class. The empty text and a lone separator are also accepted. With limits 3 and 2,
        // "12.5" passes; "1234" fails because the possessive run stops at "123" and "4" is not a
        // separator. mDigitsRegexAfterZero is inserted into a character class, so it must be valid
        // class content.
        mPattern = Pattern.compile("-?" + "[0-9]{0," + mDigitsBeforeZero + "}+(((\\.|,)[" + mDigitsRegexAfterZero + "]{0," + mDigitsAfterZero + "})?)" + "||((\\.|,))?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Remove the string out of destination that is to be replaced
        String newString = source.subSequence(start, end).toString();
        // Builds the text as it would look after the edit: dest before dstart, then the new
        // characters, then dest from dend onward.
        String resultingTxt = dest.subSequence(0, dstart).toString() + newString
                + dest.subSequence(dend, dest.length()).toString();

       // Returning null keeps the edit. For a rejected deletion, where source is empty, the
       // removed range of dest is returned, which puts it back. For a rejected insertion, "" drops
       // the typed text; for example, with 2 digits allowed after the separator, typing "9" into
       // "1.25" is dropped.
       return mPattern.matcher(resultingTxt).matches() ? null :
               TextUtils.isEmpty(source) ? dest.subSequence(dstart, dend) :  "";
    }

}
