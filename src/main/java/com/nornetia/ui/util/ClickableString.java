/*
 * A clickable text span that passes taps on to a View.OnClickListener and can also draw itself in
 * normal or pressed colors. The pressed state is set from outside through setPressed and only
 * shows when the span is next drawn.
 */
package com.nornetia.ui.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableString extends ClickableSpan {

    private boolean mIsPressed;
    private int mNormalTextColor;
    private int mPressedTextColor;
    private int mPressedBackgroundColor;
    private int mNormalBackgroundColor;

    private final boolean mWithStyle;

    private final View.OnClickListener mListener;

    /**
     * Without style, updateDrawState leaves the paint untouched and does not call the base class,
     * so the default link color and underline are not applied either.
     */
    public ClickableString(View.OnClickListener listener) {
        mWithStyle = false;
        mListener = listener;
    }

    public ClickableString(View.OnClickListener listener, int normalBackgroundColor, int pressedBackgroundColor, int normalTextColor, int pressedTextColor) {
        mWithStyle = true;
        mListener = listener;
        mPressedBackgroundColor = pressedBackgroundColor;
        mNormalBackgroundColor = normalBackgroundColor;
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // When pressed, the span uses the pressed text and background colors with no underline;
        // otherwise it uses the normal colors and is underlined.
        if (mWithStyle) {
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
            ds.setUnderlineText(!mIsPressed);
        }
    }
}
