package com.nornetia.ui.dialog;

import com.nornetia.MyApplication;

/**
 * An action of a bottom sheet menu written as an enum constant with an icon and a label: its value
 * is its ordinal, so reordering the constants changes the selection integers; it shows no check
 * box; its label is read from the resources.
 */
public interface SheetAction extends ListBottomSheetDialogFragment.BaseItemAction {

    /**
     * Given by the enum itself.
     */
    int ordinal();

    int getTextResId();

    @Override
    default int getValue() {
        // For example, a third constant has the value 2.
        return ordinal();
    }

    @Override
    default boolean isCheckBox() {
        return false;
    }

    @Override
    default boolean isChecked() {
        return false;
    }

    default String getText() {
        // Needs the application instance to exist, and the label is read on every call.
        return MyApplication.getInstance().getResources().getString(getTextResId());
    }

    /**
     * The action of the given value, or null when none has it.
     */
    static <A extends SheetAction> A fromInteger(A[] actions, int value) {
        // A linear scan that returns the first match. Ordinals are unique, so at most one action
        // matches.
        for (A action : actions) {
            if (action.getValue() == value) {
                return action;
            }
        }
        return null;
    }
}
