/*
 * Builds a horizontal meal header row by inflating its own layout into itself, then writes
 * straight into the inflated title, subtitle and overflow views through setters. Every constructor
 * runs init, so the three child references exist before any setter can be called. The subtitle
 * hides itself when given empty text, and setSubTitleVisibility lets the caller override that
 * choice afterwards.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Header of a meal in the diet diary: the meal's name, a subtitle (its recommended energy) and an
 * overflow button.
 */
public class MealSectionView extends LinearLayoutCompat {

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mSubTitleTextView;
    private IconView mOverflowButton;

    public MealSectionView(Context context) {
        super(context);
        init(context);
    }

    public MealSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MealSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Attaching to this view (third argument true) puts the layout's children directly under
        // this row, so the findViewById calls below search them; the ids title, subtitle and
        // overflow must exist in that layout or the fields stay null.
        LayoutInflater.from(context).inflate(R.layout.view_meal_section, this, true);

        mTitleTextView = findViewById(R.id.title);
        mSubTitleTextView = findViewById(R.id.subtitle);
        mOverflowButton = findViewById(R.id.overflow);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitleTextView.setText(subTitle);
        // Null or empty text collapses the subtitle with GONE, so the title alone fills the row; a
        // later setSubTitleVisibility call can undo this.
        mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    public void setSubTitleVisibility(int visibility) {
        mSubTitleTextView.setVisibility(visibility);
    }

    public void setPaddingBottom(int paddingBottom) {
        // Keeps the other three paddings as they are; e.g. padding 16,8,16,8 with paddingBottom 0
        // becomes 16,8,16,0.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), paddingBottom);
    }

    public void setOverflowButtonVisibility(int visibility) {
        mOverflowButton.setVisibility(visibility);
    }

    public void setOverflowListener(OnClickListener listener) {
        mOverflowButton.setOnClickListener(listener);
    }
}
