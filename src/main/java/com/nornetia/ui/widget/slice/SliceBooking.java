/*
 * Holds two tappable rows: the group type, and the number of places shown next to its scale. The
 * caller attaches the click listeners that open the choice dialogs, then writes the chosen text
 * back with the setters; getValue reads back the shown value. Each row can be hidden or disabled
 * on its own.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Slice of a booking for several people: the group type (private or not) and the number of
 * places with its scale, each chosen in a dialog that the form opens.
 */
public class SliceBooking extends SliceView {

    private final View mTypeLayout;
    private final AppCompatTextView mTypeTextView;
    private final View mValueLayout;
    private final AppCompatTextView mValueTextView;
    private final AppCompatTextView mScaleTextView;

    public SliceBooking(Context context) {
        this(context, null);
    }

    public SliceBooking(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTypeLayout = findViewById(R.id.slice_type_layout);
        mTypeTextView = findViewById(R.id.slice_type);
        mValueLayout = findViewById(R.id.slice_value_layout);
        mValueTextView = findViewById(R.id.slice_value);
        mScaleTextView = findViewById(R.id.slice_scale);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_booking_view;
    }

    public String getValue() {
        // Returns the text as currently shown, so the value is whatever the last setValue put
        // there, or null if the text is null.
        return mValueTextView.getText() != null ? mValueTextView.getText().toString() : null;
    }

    public void setValue(String value) {
        mValueTextView.setText(value);
    }

    public void setScale(String scale) {
        mScaleTextView.setText(scale);
    }

    public void setType(String type) {
        mTypeTextView.setText(type);
    }

    public void setTypeClickListener(View.OnClickListener listener) {
        // The listener goes on the whole row layout, not just the text, so a tap anywhere on the
        // row triggers it.
        mTypeLayout.setOnClickListener(listener);
    }

    public void setValueClickListener(View.OnClickListener listener) {
        mValueLayout.setOnClickListener(listener);
    }

    public void setTypeVisibility(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE; the row's click listener stays attached
        // while hidden.
        mTypeLayout.setVisibility(visibility);
    }

    public void setValueVisibility(int visibility) {
        mValueLayout.setVisibility(visibility);
    }

    public void setTypeEnabled(boolean enabled) {
        // A disabled row that has a listener takes taps without firing the click; the text view is
        // disabled too, so state-based styling follows.
        mTypeLayout.setEnabled(enabled);
        mTypeTextView.setEnabled(enabled);
    }

    public void setValueEnabled(boolean enabled) {
        // Same pairing as for the type row, so the value row and its text always share one enabled
        // state.
        mValueLayout.setEnabled(enabled);
        mValueTextView.setEnabled(enabled);
    }
}
