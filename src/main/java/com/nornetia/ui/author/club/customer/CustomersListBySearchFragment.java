package com.nornetia.ui.author.club.customer;

import android.os.Bundle;

/**
 * The customers of the logged coach found by name: nothing is listed until a name is searched.
 */
public class CustomersListBySearchFragment extends CustomersListFragment {

    public static final String NAME = "CustomersListBySearchFragment";

    /**
     * Null args fall back to the plain list's bundle built with -1L. The search flag is set in
     * both cases.
     */
    public static CustomersListBySearchFragment newInstance(Bundle args) {
        CustomersListBySearchFragment fragment = new CustomersListBySearchFragment();
        // Search mode: a plain load lists nothing, the results come from the searched name.
        fragment.setArguments(createBundle(args != null ? args : createBundle(-1L), true));
        return fragment;
    }

    @Override
    protected boolean isSearchExpandedAtStart() {
        return true;
    }
}
