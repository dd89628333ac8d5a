/*
 * A settings row whose title colour can be set while the app runs; until setTitleColor is called,
 * the title keeps whatever colour the base class gives it.
 */
package com.nornetia.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Settings row whose title can have its own colour, as the logout row in red.
 */
public class CustomPreference extends Preference {

    /**
     * Null until setTitleColor is called; the boxed type lets onBindView tell "no colour set"
     * apart from every int colour, 0 included.
     */
    private Integer mTitleColor;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
        // Asks for the row to be bound again, so a title already on screen picks up the new colour
        // through onBindView.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (mTitleColor != null) {
            TextView titleView = view.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setTextColor(mTitleColor);
            }
        }
    }
}
