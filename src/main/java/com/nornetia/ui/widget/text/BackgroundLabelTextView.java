/*
 * Text view with a fixed label background drawable. It upper-cases text set as a String and passes
 * background color changes, together with the current background drawable, to a utility.
 */
package com.nornetia.ui.widget.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

public class BackgroundLabelTextView extends AppCompatTextView {
    public BackgroundLabelTextView(Context context) {
        super(context);
        init();
    }

    public BackgroundLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundLabelTextView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_label_text);
    }

    public void setText(String text) {
        // Null or empty strings clear the text, and toUpperCase uses the default locale. Only
        // String arguments reach this overload; other CharSequence calls go to the superclass
        // unchanged.
        super.setText(!TextUtils.isEmpty(text) ? text.toUpperCase() : null);
    }

    @Override
    public void setBackgroundColor(int color) {
        UIUtils.setBackgroundColor(getBackground(), color);
    }
}
