/*
 * Inflates its layout into itself, vertical and centred, then fills the icon, title and subtitle
 * from the XML attributes once, at construction. No child view is kept in a field, so nothing
 * changes afterwards. Built from code, with no attributes, the tile keeps the layout's own icon
 * and title and hides the subtitle.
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
 * Tile of the "more" screen: an icon above a title (and an optional subtitle), given by the layout (nwIcon, nwTitle, nwSubtitle).
 */
public class ButtonPlusHome extends LinearLayoutCompat {

    public ButtonPlusHome(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonPlusHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonPlusHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The whole tile takes the touch as one target.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_button_plus_home, this, true);

        IconView iconView = findViewById(R.id.icon);
        AppCompatTextView titleView = findViewById(R.id.title);
        AppCompatTextView subtitleView = findViewById(R.id.subtitle);

        String subtitle = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonPlusHome);
            // -1 marks an absent nwIcon, leaving the layout's own icon in place.
            int iconResId = a.getResourceId(R.styleable.ButtonPlusHome_nwIcon, -1);
            if (iconResId != -1) {
                iconView.setImageResource(iconResId);
            }
            titleView.setText(a.getString(R.styleable.ButtonPlusHome_nwTitle));
            subtitle = a.getString(R.styleable.ButtonPlusHome_nwSubtitle);
            // The TypedArray is handed back for reuse, so this must follow the last read.
            a.recycle();
        }
        subtitleView.setText(subtitle);
        // A missing or empty subtitle is hidden, leaving the title alone under the icon.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
