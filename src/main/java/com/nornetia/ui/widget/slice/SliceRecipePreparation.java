/*
 * Appends grouped, numbered text rows for a recipe's preparation. The numbering restarts with each
 * setText call, so each group counts from 1. A caller rebuilding the view calls clear first, since
 * setText never removes rows.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Slice of the preparation of a recipe, by group: its name, then its steps numbered from 1.
 */
public class SliceRecipePreparation extends SliceView {

    private final LinearLayout mItemsLayout;

    public SliceRecipePreparation(Context context) {
        this(context, null);
    }

    public SliceRecipePreparation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = findViewById(R.id.slice_items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_items_view;
    }

    public void clear() {
        mItemsLayout.removeAllViews();
    }

    public void setText(String groupName, ArrayList<String> steps) {
        // An empty name adds no header, but the steps still follow.
        if (!TextUtils.isEmpty(groupName)) {
            addRow(R.layout.slice_group_item, groupName);
        }
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                // Example: steps "Mix" and "Bake" become "1. Mix" and "2. Bake".
                addRow(R.layout.slice_bullet_item, (i + 1) + ". " + steps.get(i));
            }
        }
    }

    private void addRow(int layoutResId, String text) {
        AppCompatTextView row = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(layoutResId, mItemsLayout, false);
        row.setText(text);
        mItemsLayout.addView(row);
    }
}
