package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * A slice of a form (content, profile): a block with an optional header made of a title, a
 * subtitle and an action, above its own content. Each slice inflates its layout, which includes
 * the header views it uses.
 */
public abstract class SliceView extends LinearLayout {

    protected AppCompatTextView mTitleTextView;
    protected AppCompatTextView mSubTitleTextView;
    protected AppCompatTextView mActionTextView;

    public SliceView(Context context) {
        this(context, null);
    }

    /**
     * getLayoutResId runs here, before the subclass's fields are set, so it must return a
     * constant. Header views missing from a layout are null, which setText allows.
     */
    public SliceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        mTitleTextView = findViewById(R.id.slice_title);
        mSubTitleTextView = findViewById(R.id.slice_subtitle);
        mActionTextView = findViewById(R.id.slice_action);
        // The header starts hidden, and each part shows once it gets text.
        setText(mTitleTextView, null);
        setText(mSubTitleTextView, null);
        setText(mActionTextView, null);
    }

    protected abstract int getLayoutResId();

    public void setTitle(String title) {
        setText(mTitleTextView, title);
    }

    /**
     * Same as setTitle.
     */
    public void setHeader(String title) {
        setTitle(title);
    }

    public void setSubTitle(String subTitle) {
        setText(mSubTitleTextView, subTitle);
    }

    /**
     * The action of the header, shown when it has a label.
     */
    public void setAction(String label, View.OnClickListener listener) {
        // An empty label hides the action, but the listener is still attached to the hidden view.
        setText(mActionTextView, label);
        if (mActionTextView != null) {
            mActionTextView.setOnClickListener(listener);
        }
    }

    /**
     * Sets the text of a view of the slice and hides the view when there is none.
     */
    protected static void setText(AppCompatTextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
            // GONE keeps no space, so an empty header part does not leave a gap.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
