/*
 * Contract deciding whether the user form's plus menu item is visible.
 */
package com.nornetia.whitelabel;

import android.view.MenuItem;

import com.nornetia.ui.base.BaseFragment;

public interface WhiteLabelUserFormServices {

    void setPlusMenuVisibility(MenuItem plusMenuItem, boolean editMode, BaseFragment baseFragment);
}
