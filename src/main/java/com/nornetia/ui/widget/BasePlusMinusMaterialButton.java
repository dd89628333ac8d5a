package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * Round plus or minus button of the app, themed with the app's main colour by the colour helpers.
 */
public class BasePlusMinusMaterialButton extends MaterialButton {

    /**
     * Extends MaterialButton directly rather than BaseMaterialButton, so a type check for one does
     * not match the other.
     */
    public BasePlusMinusMaterialButton(Context context) {
        super(context);
    }

    public BasePlusMinusMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlusMinusMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
