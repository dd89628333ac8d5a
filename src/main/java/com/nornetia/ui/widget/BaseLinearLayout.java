package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Linear layout base of the app's composite views; the colour helpers theme it through its
 * background tint.
 */
public class BaseLinearLayout extends LinearLayoutCompat {

    /**
     * No behaviour of its own; the three constructors let it be built in code or inflated, with or
     * without a style.
     */
    public BaseLinearLayout(Context context) {
        super(context);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
