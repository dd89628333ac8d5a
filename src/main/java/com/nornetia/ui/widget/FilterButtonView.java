package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Square filter tile: a picture above its label. A checkable tile toggles on tap and shows its
 * state; a disabled tile is dimmed and does not react.
 */
public class FilterButtonView extends LinearLayoutCompat {

    private static final float DISABLED_ALPHA = 0.4f;

    private IconView mImageView;
    private AppCompatTextView mTitleTextView;
    private boolean mIsCheckable = true;
    private boolean mIsChecked = false;
    private boolean mIsDisabled = false;

    public FilterButtonView(Context context) {
        super(context);
        init(context);
    }

    public FilterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * @param widthSize the tile's width (and its picture's), in pixels
     * @param checkable whether a tap toggles the tile
     */
    public FilterButtonView(Context context, int widthSize, boolean checkable) {
        super(context);
        // Set before init so that the first refreshState already uses it.
        mIsCheckable = checkable;
        init(context);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(widthSize, LayoutParams.WRAP_CONTENT));
        // The picture is square, as high as the tile is wide; its layout params exist only once
        // init has inflated the layout.
        mImageView.getLayoutParams().height = widthSize;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_filter_button, this, true);

        mImageView = findViewById(R.id.icon);
        mTitleTextView = findViewById(R.id.title);

        // A listener set later with setOnClickListener replaces this toggle.
        super.setOnClickListener(v -> {
            if (mIsCheckable && !mIsDisabled) {
                setChecked(!mIsChecked);
            }
        });
        refreshState();
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Works even on a disabled or non-checkable tile; only taps are blocked.
     */
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        refreshState();
    }

    /**
     * The tile is only shown: it is dimmed and a tap does nothing.
     */
    public void setDisable() {
        // Nothing in this class sets it back to false.
        mIsDisabled = true;
        refreshState();
    }

    private void refreshState() {
        // A non-checkable tile never looks selected, though its title still turns bold when
        // checked.
        setSelected(mIsCheckable && mIsChecked);
        setAlpha(mIsDisabled ? DISABLED_ALPHA : 1f);
        mTitleTextView.setTypeface(null, mIsChecked ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }
}
