package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.R;

/**
 * Row of a settings screen: a title and an optional subtitle, with either a value or a switch on
 * the right. A value still to fill in is shown as such, in red.
 */
public class ButtonSettingGoal extends LinearLayoutCompat {

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mSubTitleTextView;
    private AppCompatTextView mValueTextView;
    private SwitchCompat mSwitch;
    private int mDefaultValueColor;

    public ButtonSettingGoal(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonSettingGoal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonSettingGoal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_button_setting_goal, this, true);

        mTitleTextView = findViewById(R.id.title);
        mSubTitleTextView = findViewById(R.id.subtitle);
        mValueTextView = findViewById(R.id.value);
        mSwitch = findViewById(R.id.check_button);
        // The layout's colour is saved before setToBeFill can turn the value red, so
        // setToBeFill(false) can bring it back.
        mDefaultValueColor = mValueTextView.getCurrentTextColor();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonSettingGoal);
            setTitle(a.getString(R.styleable.ButtonSettingGoal_nwTitle));
            setSubTitle(a.getString(R.styleable.ButtonSettingGoal_nwSubtitle));
            a.recycle();
        } else {
            // Built without attributes, the row starts with its subtitle hidden.
            setSubTitle(null);
        }
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setTitleTextBold() {
        // Keeps the current typeface and adds bold; nothing here turns it back to normal.
        mTitleTextView.setTypeface(mTitleTextView.getTypeface(), Typeface.BOLD);
    }

    public void setSubTitle(String subTitle) {
        mSubTitleTextView.setText(subTitle);
        mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    /**
     * @param size in sp
     */
    public void setSubTitleTextSize(int size) {
        // sp follows the user's font-size setting as well as the screen density.
        mSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Value and switch are exclusive: showing a value hides the switch.
     */
    public void setValue(String value) {
        mSwitch.setVisibility(GONE);
        mValueTextView.setVisibility(VISIBLE);
        mValueTextView.setText(value);
    }

    /**
     * A value to fill in reads "to fill in", in red, until it is given.
     */
    public void setToBeFill(boolean toBeFill) {
        // Only true replaces the text; false restores the colour but leaves the "to fill in" text
        // until setValue is called.
        if (toBeFill) {
            mValueTextView.setText(getContext().getString(R.string.to_fill_in));
            mValueTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            mValueTextView.setTextColor(mDefaultValueColor);
        }
    }

    /**
     * Shows the switch (instead of the value) in the given state.
     */
    public void setSwitch(boolean checked) {
        // Showing the switch hides the value.
        mValueTextView.setVisibility(GONE);
        mSwitch.setVisibility(VISIBLE);
        mSwitch.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return mSwitch.isChecked();
    }

    /**
     * Called when the switch is tapped; the row then toggles the switch as well.
     */
    public void setSwitchActions(OnClickListener listener) {
        mValueTextView.setVisibility(GONE);
        mSwitch.setVisibility(VISIBLE);
        mSwitch.setOnClickListener(listener);
        // A tap on the row toggles the switch first and then passes the switch to the listener. A
        // direct tap on the switch toggles it before its listener runs, so both paths give the
        // listener the new state.
        setOnClickListener(v -> {
            mSwitch.toggle();
            // With a null listener, a tap on the row still toggles the switch.
            if (listener != null) {
                listener.onClick(mSwitch);
            }
        });
    }
}
