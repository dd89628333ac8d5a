/*
 * Shows one filter row with a title and an optional subtitle holding the current value. The owner
 * sets both after construction, and the view adds no click handling of its own.
 */
package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Sticky header with one filter: its title and the current value as subtitle; a click opens the
 * choice.
 */
public class HeaderListSimpleFilterView extends LinearLayout {

    private final AppCompatTextView mTitleTextView;
    private final AppCompatTextView mSubTitleTextView;

    public HeaderListSimpleFilterView(Context context) {
        super(context);
        setId(R.id.sticky_header_simple_filter);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_simple_filter_view, this, true);
        mTitleTextView = findViewById(R.id.sticky_header_title);
        mSubTitleTextView = findViewById(R.id.sticky_header_subtitle);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * A null or empty value hides the subtitle, so only the title shows.
     */
    public void setSubTitle(String subTitle) {
        mSubTitleTextView.setText(subTitle);
        mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }
}
