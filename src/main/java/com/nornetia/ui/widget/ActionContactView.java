/*
 * Vertical, centered linear layout that inflates its icon and label and applies the contactIcon
 * and contactText attributes when built from XML. setEnabled ties clickability and opacity to the
 * enabled state: full opacity when enabled, 0.4 when disabled.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Round contact action (call, web site...) with its label under it, both given by the layout
 * (contactIcon, contactText). A disabled action is dimmed and cannot be tapped.
 */
public class ActionContactView extends LinearLayoutCompat {

    private static final float DISABLED_ALPHA = 0.4f;

    private IconView mIconView;
    private AppCompatTextView mTextView;

    public ActionContactView(Context context) {
        super(context);
        // Built from code there are no attributes, so the icon and label keep their inflated
        // values.
        init(context, null);
    }

    public ActionContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_action_contact, this, true);

        mIconView = findViewById(R.id.icon);
        mTextView = findViewById(R.id.title);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionContactView);
            // -1 stands for an absent attribute and keeps the layout's own icon.
            int iconResId = a.getResourceId(R.styleable.ActionContactView_contactIcon, -1);
            if (iconResId != -1) {
                mIconView.setImageResource(iconResId);
            }
            // Set even when contactText is absent; a null string leaves the label empty.
            mTextView.setText(a.getString(R.styleable.ActionContactView_contactText));
            // A TypedArray must be recycled once read.
            a.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, and alpha drops to DISABLED_ALPHA while
        // disabled.
        setClickable(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
