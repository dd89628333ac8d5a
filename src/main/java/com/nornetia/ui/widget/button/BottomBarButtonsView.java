/*
 * Lays out buttons inflated from one layout in a horizontal row, or in a vertical stack in
 * full-width mode, and finds each button again by using its index as its view id. Most setButton
 * overloads end in the five-argument form, which creates the button when that id is missing and
 * then rewrites its title, subtitle, icon, listener, enabled state and background. Bar-wide
 * settings such as colour, stroke, enabled state and icon visibility are kept in fields, applied
 * to the existing buttons and read again whenever a button is set.
 */
package com.nornetia.ui.widget.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.IconView;

/**
 * Bar of buttons at the bottom of a screen. Each button is known by an id: setting a button with
 * an id already in the bar updates it. A button shows a text, an optional subtitle under it and an
 * optional icon beside it; the buttons share the bar's width.
 */
public class BottomBarButtonsView extends LinearLayoutCompat {

    /**
     * Picks both the bar background colour and the button background colour.
     */
    public enum BarColor {
        LIGHT,
        DARK
    }

    private BarColor mColor = BarColor.LIGHT;
    private boolean mIsStrokeEnabled = false;
    private boolean mIsFullScreenWidth = false;
    /**
     * Visibility given to the icon of each button that has one; buttons without an icon keep it
     * hidden.
     */
    private int mRoundButtonVisibility = View.VISIBLE;

    public BottomBarButtonsView(Context context) {
        super(context);
        init();
    }

    public BottomBarButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Eight dp of padding on every side, converted to pixels.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        refreshBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            // Without buttons the bar takes no room (its padding left a strip under every list).
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public void clear() {
        removeAllViews();
    }

    public int getButtonsCount() {
        return getChildCount();
    }

    /**
     * An existing button only gets its title changed, and its listener, subtitle and icon stay. A
     * missing button is created with no subtitle, no icon and no listener.
     */
    public void setButton(int index, String textButton) {
        View button = findViewById(index);
        if (button != null) {
            ((AppCompatTextView) button.findViewById(R.id.title)).setText(textButton);
        } else {
            setButton(index, textButton, null, -1, null);
        }
    }

    public void setButton(int index, String textButton, OnClickListener listener) {
        setButton(index, textButton, null, -1, listener);
    }

    public void setButton(int index, String textButton, String textSubtitle, OnClickListener listener) {
        setButton(index, textButton, textSubtitle, -1, listener);
    }

    public void setButton(int index, String textButton, int drawableIcon, OnClickListener listener) {
        setButton(index, textButton, null, drawableIcon, listener);
    }

    /**
     * Here the icon comes before the subtitle, the reverse of the previous overload; both reach
     * the same method.
     */
    public void setButton(int index, String textButton, int drawableIcon, String textSubtitle, OnClickListener listener) {
        setButton(index, textButton, textSubtitle, drawableIcon, listener);
    }

    /**
     * @param textColor color of the text, null to keep the bar's own
     */
    public void setButton(int index, int drawableIcon, String textButton, String textSubtitle, Integer textColor, OnClickListener listener) {
        // The colour is set after the button exists, so it also applies to a new button. A null
        // colour leaves the current one.
        setButton(index, textButton, textSubtitle, drawableIcon, listener);
        if (textColor != null) {
            setButtonTextColor(index, textColor);
        }
    }

    /**
     * @param drawableIcon the icon beside the text, -1 for none
     */
    public void setButton(int index, String textButton, String textSubtitle, int drawableIcon, OnClickListener listener) {
        // The index doubles as the view id, so a call with an index already used updates that
        // button in place instead of adding another.
        View button = findViewById(index);
        if (button == null) {
            button = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_bar_button, this, false);
            button.setId(index);
            // In the row each button gets zero width and weight 1, so the buttons share the width
            // equally. In full-width mode each button spans the whole width.
            LayoutParams params = new LayoutParams(mIsFullScreenWidth ? LayoutParams.MATCH_PARENT : 0, LayoutParams.WRAP_CONTENT, 1);
            addView(button, params);
        }

        AppCompatTextView titleView = button.findViewById(R.id.title);
        AppCompatTextView subtitleView = button.findViewById(R.id.subtitle);
        IconView iconView = button.findViewById(R.id.icon);

        titleView.setText(textButton);
        subtitleView.setText(textSubtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(textSubtitle) ? GONE : VISIBLE);

        // Any value not above 0, such as -1, means no icon.
        if (drawableIcon > 0) {
            iconView.setImageResource(drawableIcon);
            iconView.setVisibility(mRoundButtonVisibility);
        } else {
            iconView.setVisibility(GONE);
        }

        // The listener is replaced on each call, so the listener from the last call is the one
        // that runs.
        button.setOnClickListener(listener);
        // A new button takes the bar's current enabled state; only setEnabled changes its opacity.
        button.setEnabled(isEnabled());
        refreshButtonBackground(button);
    }

    public void setButtonTextColor(int index, int color) {
        View button = findViewById(index);
        if (button != null) {
            ((AppCompatTextView) button.findViewById(R.id.title)).setTextColor(color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
            // Disabled buttons are drawn at half opacity.
            getChildAt(i).setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void setColor(BarColor color) {
        mColor = color;
        refreshBackground();
        for (int i = 0; i < getChildCount(); i++) {
            refreshButtonBackground(getChildAt(i));
        }
    }

    public void setStrokeEnabled(boolean enabled) {
        mIsStrokeEnabled = enabled;
        for (int i = 0; i < getChildCount(); i++) {
            refreshButtonBackground(getChildAt(i));
        }
    }

    /**
     * Each button takes the whole width instead of a share of it.
     */
    public void setFullScreenWidth(boolean fullScreenWidth) {
        mIsFullScreenWidth = fullScreenWidth;
        // Only buttons added later get the full-width params; existing ones keep their zero width
        // and weight.
        setOrientation(fullScreenWidth ? VERTICAL : HORIZONTAL);
    }

    /**
     * Shows or hides the round icons of the buttons.
     */
    public void setRoundButtonVisibility(int visibility) {
        mRoundButtonVisibility = visibility;
        for (int i = 0; i < getChildCount(); i++) {
            IconView iconView = getChildAt(i).findViewById(R.id.icon);
            // Icons without a drawable were never given one by setButton, so they stay hidden.
            if (iconView != null && iconView.getDrawable() != null) {
                iconView.setVisibility(visibility);
            }
        }
    }

    private void refreshBackground() {
        setBackgroundColor(ContextCompat.getColor(getContext(), mColor == BarColor.DARK ? R.color.bottom_bar_dark : R.color.bottom_bar_light));
    }

    private void refreshButtonBackground(View button) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // Each button gets a fresh drawable with 24 dp corners, so buttons do not share one
        // mutable background.
        background.setCornerRadius(24 * density);
        background.setColor(ContextCompat.getColor(getContext(), mColor == BarColor.DARK ? R.color.bottom_bar_button_dark : R.color.bottom_bar_button_light));
        if (mIsStrokeEnabled) {
            // A one-dp stroke, rounded to whole pixels.
            background.setStroke(Math.round(density), ContextCompat.getColor(getContext(), R.color.bottom_bar_button_stroke));
        }
        button.setBackground(background);
    }
}
