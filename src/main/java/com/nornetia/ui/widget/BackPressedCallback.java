package com.nornetia.ui.widget;

/**
 * Told of a back press by the activity it registered with.
 */
public interface BackPressedCallback {

    /**
     * @param onBackPressed true when the press comes from the back key, false when an overlay
     *                      closes
     * @return true when the press was handled here
     */
    boolean onBackPressed(boolean onBackPressed);
}
