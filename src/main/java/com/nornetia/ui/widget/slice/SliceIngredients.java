/*
 * Shows grouped text rows for ingredients and holds the minus and plus buttons for the caller to
 * wire. setText only appends a group: an optional header, then one bullet row per item. A caller
 * rebuilding the list calls clear first, then setText once per group. What the buttons do lies
 * entirely in the listeners passed in.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Slice of the ingredients of a recipe or the foods of a meal, by group; the minus and plus
 * buttons change the number of servings they are given for.
 */
public class SliceIngredients extends SliceView {

    private final LinearLayout mItemsLayout;
    private final View mButtonsLayout;
    private final View mMinusButton;
    private final View mPlusButton;

    public SliceIngredients(Context context) {
        this(context, null);
    }

    public SliceIngredients(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = findViewById(R.id.slice_items);
        mButtonsLayout = findViewById(R.id.slice_buttons);
        mMinusButton = findViewById(R.id.slice_minus_button);
        mPlusButton = findViewById(R.id.slice_plus_button);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_ingredients_view;
    }

    /**
     * Takes a View visibility constant and applies it to the container of both buttons at once.
     */
    public void setButtonsVisibility(int visibility) {
        mButtonsLayout.setVisibility(visibility);
    }

    public void setMinusButtonListener(View.OnClickListener listener) {
        mMinusButton.setOnClickListener(listener);
    }

    public void setPlusButtonListener(View.OnClickListener listener) {
        mPlusButton.setOnClickListener(listener);
    }

    public void clear() {
        mItemsLayout.removeAllViews();
    }

    public void setText(ArrayList<String> items) {
        // Passes no group name, so only bullet rows are added.
        setText(null, items);
    }

    /**
     * Adds a group: its name, then its items.
     */
    public void setText(String groupName, ArrayList<String> items) {
        // An empty or null name adds no header row, so the items follow the previous group's rows
        // directly.
        if (!TextUtils.isEmpty(groupName)) {
            addRow(R.layout.slice_group_item, groupName);
        }
        if (items != null) {
            for (String item : items) {
                addRow(R.layout.slice_bullet_item, item);
            }
        }
    }

    private void addRow(int layoutResId, String text) {
        // Inflated against the items layout for its layout params, then added by hand. The
        // layout's root must be an AppCompatTextView, or the cast fails.
        AppCompatTextView row = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(layoutResId, mItemsLayout, false);
        row.setText(text);
        mItemsLayout.addView(row);
    }
}
