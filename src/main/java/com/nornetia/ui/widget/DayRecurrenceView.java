/*
 * Paints itself from the view's selected flag: setSelected is overridden so each change builds a
 * new oval background with a 1 dp accent outline, filled with the accent and a contrasting text
 * colour when selected, hollow with accent text otherwise. init runs the same refresh once, so an
 * unselected day is drawn before any call.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.util.ColorUtils;

/**
 * Round day of the week of a recurrence, shown by its letter; filled when the day is chosen.
 */
public class DayRecurrenceView extends AppCompatTextView {

    public DayRecurrenceView(Context context) {
        super(context);
        init();
    }

    public DayRecurrenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DayRecurrenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // A 36 dp minimum keeps the circle round around a single letter: 72 px by 72 px at density
        // 2.0.
        int size = Math.round(36 * density);
        setGravity(Gravity.CENTER);
        setMinWidth(size);
        setMinHeight(size);
        int margin = Math.round(2 * density);
        // Inner padding of 2 dp on each side, 4 px at density 2.0.
        setPadding(margin, margin, margin, margin);
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        // The flag is set first so refresh's isSelected already reads the new state.
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        int accent = ColorUtils.getThemeAccent1Color(getContext());

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setStroke(Math.round(getResources().getDisplayMetrics().density), accent);
        // 0 leaves the unselected circle transparent inside its outline.
        background.setColor(isSelected() ? accent : 0);
        setBackground(background);

        setTextColor(isSelected() ? ContextCompat.getColor(getContext(), R.color.bottom_bar_button_text) : accent);
    }
}
