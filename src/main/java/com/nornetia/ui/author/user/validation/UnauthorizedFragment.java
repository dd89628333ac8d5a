/*
 * Shows a one-page notice that the requested content is not allowed, with a single button whose
 * only action is exit(). No job is queued and no event is listened to.
 */
package com.nornetia.ui.author.user.validation;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;

/**
 * Tells the user that he is not allowed to see the content he asked for.
 */
public class UnauthorizedFragment extends BaseValidationFragment {

    public static final String NAME = "UnauthorizedFragment";

    public static UnauthorizedFragment newInstance(Bundle bundle) {
        UnauthorizedFragment fragment = new UnauthorizedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupBottomBar() {
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.i_understood), v -> exit());
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        // All three texts are fixed resources and take no user data.
        return createPageAdapter(R.string.unauthorized_indication, R.string.unauthorized_title,
                getString(R.string.unauthorized_description));
    }
}
