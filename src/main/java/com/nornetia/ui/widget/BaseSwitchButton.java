package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Switch of the app, whose thumb the colour helpers tint with the app's main colour.
 */
public class BaseSwitchButton extends SwitchCompat {

    public BaseSwitchButton(Context context) {
        super(context);
    }

    public BaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
