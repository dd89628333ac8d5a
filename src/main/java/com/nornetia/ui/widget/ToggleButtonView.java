package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.util.ColorUtils;

/**
 * Two-state button: filled with the accent colour and its selected text when selected, outlined
 * with its unselected text otherwise. A tap toggles it, unless the host asked to check first
 * (for example to confirm): then the tap only reports, and the host sets the new state itself.
 */
public class ToggleButtonView extends BaseLinearLayout {

    public interface OnClickToggleListener {
        /**
         * @param toggled the state of the button once the tap is handled
         */
        void onClick(View view, boolean toggled);
    }

    private AppCompatTextView mTextView;
    private String mSelectedText;
    private String mUnselectedText;
    private boolean mIsCheckBeforeSelect = false;
    private boolean mIsCheckBeforeUnSelect = false;
    private boolean mIsTranslucentBackgroundSelect = true;
    private OnClickToggleListener mOnClickToggleListener;

    public ToggleButtonView(Context context) {
        super(context);
        init(context);
    }

    public ToggleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToggleButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // 8 dp rounded to whole pixels, for example 16 px at density 2. The sides get twice that.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(2 * padding, padding, 2 * padding, padding);

        mTextView = new AppCompatTextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A later setOnClickListener call replaces this handler, and the toggling with it. Hosts
        // listen through setOnClickToggleListener instead.
        super.setOnClickListener(v -> {
            boolean selected = isSelected();
            // The tap toggles unless the check flag for the current direction is set. Then the
            // state stays as it was.
            if ((selected && !mIsCheckBeforeUnSelect) || (!selected && !mIsCheckBeforeSelect)) {
                setSelected(!selected);
            }

            if (mOnClickToggleListener != null) {
                // The state is read after the toggle, so the listener gets the new state, or the
                // unchanged one when a check held it.
                mOnClickToggleListener.onClick(this, isSelected());
            }
        });

        refresh();
    }

    public void setOnClickToggleListener(OnClickToggleListener listener) {
        mOnClickToggleListener = listener;
    }

    public void setSelectedText(String text) {
        setSelectedText(text, false);
    }

    /**
     * @param upperCase whether the text is shown in capitals
     */
    public void setSelectedText(String text, boolean upperCase) {
        // toUpperCase uses the default locale.
        mSelectedText = text != null && upperCase ? text.toUpperCase() : text;
        refresh();
    }

    public void setUnselectedText(String text) {
        setUnselectedText(text, false);
    }

    public void setUnselectedText(String text, boolean upperCase) {
        mUnselectedText = text != null && upperCase ? text.toUpperCase() : text;
        refresh();
    }

    /**
     * When set, a tap on the unselected button does not select it.
     */
    public void setOnCheckBeforeSelect(boolean checkBeforeSelect) {
        mIsCheckBeforeSelect = checkBeforeSelect;
    }

    /**
     * When set, a tap on the selected button does not unselect it.
     */
    public void setOnCheckBeforeUnSelect(boolean checkBeforeUnSelect) {
        mIsCheckBeforeUnSelect = checkBeforeUnSelect;
    }

    /**
     * Whether the selected button is filled with a see-through accent colour instead of the
     * plain one.
     */
    public void setTranslucentBackgroundSelect(boolean translucent) {
        mIsTranslucentBackgroundSelect = translucent;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        // Calls made before init has created the text view have nothing to paint.
        if (mTextView == null) {
            return;
        }

        boolean selected = isSelected();
        int accent = ColorUtils.getThemeAccent1Color(getContext());
        float density = getResources().getDisplayMetrics().density;

        // With no selected text set, the unselected text is shown in both states. With neither
        // set, the button shows no text.
        mTextView.setText(selected && mSelectedText != null ? mSelectedText : mUnselectedText);

        GradientDrawable background = new GradientDrawable();
        // Every refresh builds a new drawable with 20 dp corners and a 1 dp accent outline: 40 px
        // and 2 px at density 2.
        background.setCornerRadius(20 * density);
        background.setStroke(Math.round(density), accent);
        if (selected) {
            // This keeps the accent's RGB and sets alpha to 0x33, about 20% opacity. For example,
            // 0xFF2196F3 becomes 0x332196F3.
            background.setColor(mIsTranslucentBackgroundSelect ? (accent & 0x00FFFFFF) | 0x33000000 : accent);
            mTextView.setTextColor(mIsTranslucentBackgroundSelect ? accent : ContextCompat.getColor(getContext(), R.color.bottom_bar_button_text));
        } else {
            // 0 is fully transparent, so only the outline shows.
            background.setColor(0);
            mTextView.setTextColor(accent);
        }
        setBackground(background);
    }
}
