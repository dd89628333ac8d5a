package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Floating action menu of the app, whose button the colour helpers paint with the app's main colour.
 */
public class BaseFloatingActionMenu extends FloatingActionMenu {

    public BaseFloatingActionMenu(Context context) {
        super(context);
    }

    public BaseFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
