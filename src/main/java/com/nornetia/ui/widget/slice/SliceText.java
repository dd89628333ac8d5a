/*
 * Shows a titled slice whose one text view holds either plain text or HTML with clickable links.
 * The view is looked up after the superclass constructor has inflated the shared text layout into
 * this view.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;

/**
 * Slice of a titled text (description, type, validity...), plain or HTML with links.
 */
public class SliceText extends SliceView {

    private final AppCompatTextView mInfoTextView;

    public SliceText(Context context) {
        this(context, null);
    }

    public SliceText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoTextView = findViewById(R.id.slice_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_text_view;
    }

    public void setInfo(String info) {
        setInfo(info, false);
    }

    public void setInfo(String info, boolean isHtml) {
        // Null HTML takes the plain branch and clears the text. The link movement method set for
        // HTML stays in place if plain text is set later.
        if (isHtml && info != null) {
            mInfoTextView.setText(CompatUtils.fromHtml(info));
            mInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mInfoTextView.setText(info);
        }
    }
}
