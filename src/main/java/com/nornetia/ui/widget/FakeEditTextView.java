/*
 * Inflates a row holding a value box, a unit label and an indication badge, then exposes setters
 * that write straight into those views. The value box's rounded background is rebuilt by
 * refreshValueBackground from two pieces of state, the fill colour and the in-card flag, so each
 * setter that changes either calls it afterwards. Enabling or disabling also toggles clickability
 * and fades the whole row to half opacity.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;

/**
 * Looks like an input field without being one: a value in a rounded box, its unit beside it, and
 * an optional indication badge. A tap is left to the host, which opens its own input dialog.
 */
public class FakeEditTextView extends LinearLayoutCompat {

    private AppCompatTextView mValueTextView;
    private AppCompatTextView mScaleTextView;
    private AppCompatTextView mIndicationTextView;
    private int mValueBackgroundColor;
    private boolean mIsIntoCardView = false;

    public FakeEditTextView(Context context) {
        super(context);
        init(context);
    }

    public FakeEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FakeEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_fake_edit_text, this, true);

        mValueTextView = findViewById(R.id.value);
        mScaleTextView = findViewById(R.id.scale);
        mIndicationTextView = findViewById(R.id.info_message);

        // Default fill until setValueBackgroundShapeColor is called; refreshValueBackground has to
        // run after the views are found, because it sets the value view's background.
        mValueBackgroundColor = ContextCompat.getColor(context, R.color.fake_edit_text_background);
        refreshValueBackground();
    }

    public void setValue(String value) {
        mValueTextView.setText(value);
    }

    public void setScale(String scale) {
        mScaleTextView.setText(scale);
        // An empty or null unit hides its label with GONE, so it takes no room in the row.
        mScaleTextView.setVisibility(TextUtils.isEmpty(scale) ? GONE : VISIBLE);
    }

    public void setValueColor(int color) {
        mValueTextView.setTextColor(color);
    }

    /**
     * @param size in sp
     */
    public void setValueSize(int size) {
        mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setValueBackgroundShapeColor(int color) {
        mValueBackgroundColor = color;
        refreshValueBackground();
    }

    /**
     * Smallest width of the value box, in pixels.
     */
    public void setMinWidth(int minWidth) {
        mValueTextView.setMinWidth(minWidth);
    }

    /**
     * Inside a card the box is drawn lighter, with an outline, to stand out from the card.
     */
    public void setIntoCardView(boolean intoCardView) {
        mIsIntoCardView = intoCardView;
        refreshValueBackground();
    }

    public void setIndicationText(String text, int backgroundResId) {
        mIndicationTextView.setText(text);
        mIndicationTextView.setBackgroundResource(backgroundResId);
        // Setting a text always reveals the badge; hiding it again is left to
        // setIndicationVisibility.
        mIndicationTextView.setVisibility(VISIBLE);
    }

    public void setIndicationVisibility(int visibility) {
        mIndicationTextView.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, and the 0.5 alpha gives the whole row its
        // disabled look.
        setClickable(enabled);
        mValueTextView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    private void refreshValueBackground() {
        float density = getResources().getDisplayMetrics().density;
        // A new drawable is built on each call, so the fill and outline always match the current
        // fields; the 6 dp corner radius is converted with the density, for example 18 px at
        // density 3.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(6 * density);
        background.setColor(mValueBackgroundColor);
        if (mIsIntoCardView) {
            // The outline is one dp wide, rounded to whole pixels: 3 px at density 3, 2 px at
            // density 1.5.
            background.setStroke(Math.round(density), ContextCompat.getColor(getContext(), R.color.fake_edit_text_stroke));
        }
        mValueTextView.setBackground(background);
    }
}
