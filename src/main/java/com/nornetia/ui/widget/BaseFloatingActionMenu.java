package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

/**
 * Floating action menu of the app, whose button the colour helpers paint with the app's main colour.
 * The screen attaches its action buttons to it, then shows or hides each of them.
 */
public class BaseFloatingActionMenu extends FloatingActionMenu {

    /**
     * Attached buttons in attach order; a button is held at most once.
     */
    private final ArrayList<FloatingActionButton> mChildButtons = new ArrayList<>();

    public BaseFloatingActionMenu(Context context) {
        super(context);
    }

    public BaseFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the given buttons the actions of the menu: a button laid out elsewhere is moved into
     * the menu, one already in it stays where it is; a null button (an action switched off) is
     * skipped.
     */
    public void attachChildButtons(FloatingActionButton... buttons) {
        for (FloatingActionButton button : buttons) {
            // Skipping known buttons makes repeated calls harmless, so a screen can attach again
            // on every refresh.
            if (button == null || mChildButtons.contains(button)) {
                continue;
            }
            // A view can have only one parent: a button laid out elsewhere must leave that parent
            // before addMenuButton, or adding it would fail.
            if (button.getParent() != this) {
                if (button.getParent() instanceof ViewGroup) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
                addMenuButton(button);
            }
            mChildButtons.add(button);
        }
    }

    /**
     * Only attached buttons are touched; a button never passed to attachChildButtons keeps its
     * visibility.
     */
    public void setupChildButtonsVisibility(boolean visible) {
        for (FloatingActionButton button : mChildButtons) {
            setupChildButtonVisibility(button, visible);
        }
    }

    /**
     * Shows or hides one action of the menu; a button that was never attached (its action is
     * switched off) stays hidden.
     */
    public void setupChildButtonVisibility(FloatingActionButton button, boolean visible) {
        if (button == null) {
            return;
        }
        // Passing visible=true to a button that was never attached still gives GONE.
        button.setVisibility(visible && mChildButtons.contains(button) ? VISIBLE : GONE);
    }
}
