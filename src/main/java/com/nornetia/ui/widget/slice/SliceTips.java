/*
 * Shows the HTML tips of a recipe under a title in the shared text layout. It keeps the raw tips
 * string so callers can ask whether there is anything to show.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;

/**
 * Slice of the tips of a recipe.
 */
public class SliceTips extends SliceView {

    private final AppCompatTextView mTipsTextView;
    private String mTips;

    public SliceTips(Context context) {
        this(context, null);
    }

    public SliceTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTipsTextView = findViewById(R.id.slice_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_text_view;
    }

    public void setTips(String title, String tips) {
        mTips = tips;
        setTitle(title);
        // Null tips clear the text without going through the HTML conversion.
        mTipsTextView.setText(tips != null ? CompatUtils.fromHtml(tips) : null);
    }

    public boolean isInfoAvailable() {
        // Judged on the raw string, so both null and empty tips count as unavailable.
        return !TextUtils.isEmpty(mTips);
    }
}
