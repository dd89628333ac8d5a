/*
 * Shows the plus menu item only when the user form fragment is hosted by the main activity;
 * editMode has no effect on it.
 */
package com.nornetia.whitelabel;

import android.view.MenuItem;

import com.nornetia.ui.base.BaseFragment;

public class UserFormDefaultServices implements WhiteLabelUserFormServices {

    @Override
    public void setPlusMenuVisibility(MenuItem plusMenuItem, boolean editMode, BaseFragment fragment) {
        plusMenuItem.setVisible(fragment.isFromMainActivity());
    }
}
