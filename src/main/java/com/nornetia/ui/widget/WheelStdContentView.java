/*
 * Builds a vertical, centred stack of two text views, a bold title over a subtitle, whose text
 * sizes are fixed in sp when the view is created. setTitle and setSubTitle only change their text.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Content of a wheel page: a big title (a figure) above a smaller subtitle, centred.
 */
public class WheelStdContentView extends LinearLayoutCompat {

    /**
     * Sizes in sp used by the constructors that take no sizes, including the one used when
     * inflating from a layout.
     */
    private static final int DEFAULT_TITLE_SIZE = 24;
    private static final int DEFAULT_SUBTITLE_SIZE = 12;

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mSubTitleTextView;

    public WheelStdContentView(Context context) {
        // Delegates so that init runs once, with the default sizes.
        this(context, DEFAULT_TITLE_SIZE, DEFAULT_SUBTITLE_SIZE);
    }

    /**
     * @param titleSize    in sp
     * @param subTitleSize in sp
     */
    public WheelStdContentView(Context context, int titleSize, int subTitleSize) {
        super(context);
        init(context, titleSize, subTitleSize);
    }

    public WheelStdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, DEFAULT_TITLE_SIZE, DEFAULT_SUBTITLE_SIZE);
    }

    private void init(Context context, int titleSize, int subTitleSize) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mTitleTextView = new AppCompatTextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        // The size is in sp, so it follows the user's font scale setting.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        mTitleTextView.setTypeface(null, android.graphics.Typeface.BOLD);
        // Both children wrap their content, and the parent's centre gravity places them in the
        // middle.
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSubTitleTextView = new AppCompatTextView(context);
        mSubTitleTextView.setGravity(Gravity.CENTER);
        mSubTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTitleSize);
        addView(mSubTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitleTextView.setText(subTitle);
    }
}
