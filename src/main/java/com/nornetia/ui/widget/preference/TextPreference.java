/*
 * Builds a vertical row by inflating its layout into itself and keeping the title and summary text
 * views. All constructors share init, so the summary starts hidden until setSummary gets text.
 */
package com.nornetia.ui.widget.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Row shaped like a settings preference: a title above its value.
 */
public class TextPreference extends LinearLayoutCompat {

    private AppCompatTextView mTitleTextView;
    private AppCompatTextView mSummaryTextView;

    public TextPreference(Context context) {
        super(context);
        init(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // With attachToRoot true, the inflated views become children of this row, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_text_preference, this, true);
        mTitleTextView = findViewById(R.id.title);
        mSummaryTextView = findViewById(R.id.subtitle);
        setSummary(null);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setSummary(String summary) {
        mSummaryTextView.setText(summary);
        // GONE rather than INVISIBLE, so a null or "" summary takes no space and the row shrinks
        // to its title.
        mSummaryTextView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }
}
