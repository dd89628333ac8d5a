package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;

/**
 * Sticky header telling the user that some posts are still being sent, with a progress wheel and
 * the message the list gives.
 */
public class HeaderListPostActionsInProgressView extends LinearLayout {

    private final AppCompatTextView mMessageTextView;

    public HeaderListPostActionsInProgressView(Context context) {
        super(context);
        // Fixed id, so the list can find this header by id.
        setId(R.id.sticky_header_post_actions_in_progress);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_post_actions_in_progress_view, this, true);
        mMessageTextView = findViewById(R.id.sticky_header_message);
    }

    /**
     * Only the message changes; the progress wheel comes from the layout and is not touched here.
     */
    public void refresh(String message) {
        mMessageTextView.setText(message);
    }
}
