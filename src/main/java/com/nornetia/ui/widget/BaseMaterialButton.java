package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * Material button of the app, themed with the app's main colour by the colour helpers.
 */
public class BaseMaterialButton extends MaterialButton {

    /**
     * No behaviour of its own; the constructors let it be created in code or inflated from XML.
     */
    public BaseMaterialButton(Context context) {
        super(context);
    }

    public BaseMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
