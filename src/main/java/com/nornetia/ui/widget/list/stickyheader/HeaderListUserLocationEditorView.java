/*
 * Shows the user's current location as the subtitle of a sticky header. refresh replaces the text
 * each time a new location arrives, and the view adds no click handling of its own.
 */
package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Sticky header of the location editor showing the user's current location, which a click keeps.
 */
public class HeaderListUserLocationEditorView extends LinearLayout {

    private final AppCompatTextView mLocationTextView;

    public HeaderListUserLocationEditorView(Context context) {
        super(context);
        setId(R.id.sticky_header_user_location);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_user_location_view, this, true);
        mLocationTextView = findViewById(R.id.sticky_header_subtitle);
    }

    public void refresh(String location) {
        mLocationTextView.setText(location);
    }
}
