/*
 * Adds no behaviour to TabLayout; the three constructors pass context, attributes and default
 * style straight through, so it can be built from XML or code.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab layout of the app, themed by the colour helpers.
 */
public class BaseTabLayout extends TabLayout {

    public BaseTabLayout(Context context) {
        super(context);
    }

    public BaseTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
