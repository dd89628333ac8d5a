package com.nornetia.ui.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nornetia.R;

/**
 * Footer shown by the paging lists while the next page is loading. It carries the loading_view
 * id, which the lists look up to know whether the footer is already attached.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        // Fixed id, so a list can tell by id that this footer is already attached before adding
        // another.
        setId(R.id.loading_view);
        LayoutInflater.from(context).inflate(R.layout.footer_list_loading_view, this, true);
    }
}
