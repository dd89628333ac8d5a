package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nornetia.R;

/**
 * Sticky header of the blocked users list: a row that leads to the search of a user to block.
 */
public class HeaderListBlockedUsersView extends LinearLayout {

    public HeaderListBlockedUsersView(Context context) {
        super(context);
        // Fixed id, so this header can be found by id in the view tree like the other sticky
        // headers.
        setId(R.id.sticky_header_blocked_users);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_blocked_users_view, this, true);
    }
}
