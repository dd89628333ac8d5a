/*
 * Lays out characteristic items in a horizontal row; each item is created on first use and found
 * again by the view id the caller passes. The three public setInfo overloads all go through one
 * private method, which inflates the item if needed and then overwrites its value, title, icon and
 * click listener. Every call resets all of these, so a call without an icon or listener removes
 * any set before.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Bar of the characteristics of a content (duration, energy, level...), side by side: each has a
 * value, its title and optionally an icon or an action. A characteristic is known by its id: set
 * again, it is updated in place.
 */
public class SliceInfoBar extends LinearLayout {

    public SliceInfoBar(Context context) {
        this(context, null);
    }

    public SliceInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setInfo(int id, String title, String value) {
        setInfo(id, title, value, 0, null);
    }

    public void setInfo(int id, String title, String value, int iconResId) {
        setInfo(id, title, value, iconResId, null);
    }

    public void setInfo(int id, String title, String value, View.OnClickListener listener) {
        setInfo(id, title, value, 0, listener);
    }

    private void setInfo(int id, String title, String value, int iconResId, View.OnClickListener listener) {
        // Searches this bar and its descendants. The id must therefore be unique in the bar and
        // differ from the ids used inside the item layout, or the wrong view is reused.
        View item = findViewById(id);
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(com.nornetia.R.layout.slice_info_bar_item, this, false);
            item.setId(id);
            // Equal weights share the width, so four items get a quarter each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F);
            addView(item, params);
        }
        ((AppCompatTextView) item.findViewById(com.nornetia.R.id.slice_info_value)).setText(value);
        ((AppCompatTextView) item.findViewById(com.nornetia.R.id.slice_info_title)).setText(title);
        AppCompatImageView iconView = item.findViewById(com.nornetia.R.id.slice_info_icon);
        // 0 means no icon; the overloads without an icon pass 0.
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        item.setOnClickListener(listener);
        // setOnClickListener(null) does not clear clickability, so this line turns it off when an
        // earlier call had set a listener.
        item.setClickable(listener != null);
    }
}
