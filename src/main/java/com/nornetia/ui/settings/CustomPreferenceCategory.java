/*
 * A preference category that recolours its title with the theme's accent colour on every bind,
 * after the base class has filled in the title text.
 */
package com.nornetia.ui.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nornetia.util.ColorUtils;

/**
 * Group of settings rows whose title takes the accent colour of the theme.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // If the bound layout has no view with the standard title id, nothing is recoloured.
        TextView titleView = view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(ColorUtils.getThemeAccent1Color(getContext()));
        }
    }
}
