package com.nornetia.ui.widget.list.stickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.nornetia.R;
import com.nornetia.ui.widget.ToggleButtonView;

/**
 * Sticky header holding a row of toggle buttons (periods of the statistics). In selection mode the
 * buttons act as radio buttons: the clicked one is checked and the others unchecked.
 */
public class HeaderListToggleButtonsView extends LinearLayout {

    private final LinearLayout mButtonsLayout;
    private boolean mSelectionMode;

    public HeaderListToggleButtonsView(Context context) {
        super(context);
        setId(R.id.sticky_header_toggle_buttons);
        LayoutInflater.from(context).inflate(R.layout.sticky_header_toggle_buttons_view, this, true);
        mButtonsLayout = findViewById(R.id.sticky_header_buttons);
    }

    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
    }

    /**
     * Adds a button, or only refreshes its title when a button with this id is already there.
     */
    public void addButton(int id, String title, boolean selected, ToggleButtonView.OnClickToggleListener listener) {
        // Buttons are found by id inside the row, so a second call with the same id reuses the
        // button. Only its title and click listener change then; "selected" is applied only when
        // the button is created.
        MaterialButton button = mButtonsLayout.findViewById(id);
        if (button == null) {
            button = (MaterialButton) LayoutInflater.from(getContext()).inflate(R.layout.sticky_header_toggle_button, mButtonsLayout, false);
            button.setId(id);
            button.setCheckable(true);
            button.setChecked(selected);
            mButtonsLayout.addView(button);
        }
        button.setText(title);
        final MaterialButton clickedButton = button;
        // The listener is set again on each call, so the listener of the last call for an id is
        // the one used.
        button.setOnClickListener(v -> {
            if (mSelectionMode) {
                // In selection mode the clicked button always ends checked, even if the click had
                // just unchecked it, and every other button is unchecked.
                for (int i = 0; i < mButtonsLayout.getChildCount(); i++) {
                    View child = mButtonsLayout.getChildAt(i);
                    if (child instanceof MaterialButton) {
                        ((MaterialButton) child).setChecked(child == clickedButton);
                    }
                }
            }
            if (listener != null) {
                // The state is read after the loop, so in selection mode the listener always gets
                // true.
                listener.onClick(v, clickedButton.isChecked());
            }
        });
    }
}
