/*
 * Inflates its row layout into itself, horizontal and centred vertically, then reads the icon,
 * title and subtitle from the XML attributes at construction. Only the subtitle view is kept, so
 * the subtitle alone can change later; icon and title are fixed once built. Built from code, the
 * row keeps the layout's own icon and title and shows no subtitle.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.R;

/**
 * Row offering a way to search for people: an icon beside a title and an optional subtitle, given by the layout (nwIcon, nwTitle, nwSubtitle).
 */
public class ButtonSearchBy extends LinearLayoutCompat {

    /**
     * Kept in a field because setSubTitle can run after construction.
     */
    private AppCompatTextView mSubtitleView;

    public ButtonSearchBy(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonSearchBy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonSearchBy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_button_search_by, this, true);

        IconView iconView = findViewById(R.id.icon);
        AppCompatTextView titleView = findViewById(R.id.title);
        mSubtitleView = findViewById(R.id.subtitle);

        String subtitle = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonSearchBy);
            // -1 means nwIcon was not given; the layout's icon stays.
            int iconResId = a.getResourceId(R.styleable.ButtonSearchBy_nwIcon, -1);
            if (iconResId != -1) {
                iconView.setImageResource(iconResId);
            }
            titleView.setText(a.getString(R.styleable.ButtonSearchBy_nwTitle));
            subtitle = a.getString(R.styleable.ButtonSearchBy_nwSubtitle);
            // The TypedArray is handed back for reuse once all three attributes are read.
            a.recycle();
        }
        // Going through setSubTitle gives construction the same hide-when-empty rule as later
        // calls.
        setSubTitle(subtitle);
    }

    public void setSubTitle(String subtitle) {
        mSubtitleView.setText(subtitle);
        // Null or empty hides the line: setSubTitle("") collapses the row to its title.
        mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
