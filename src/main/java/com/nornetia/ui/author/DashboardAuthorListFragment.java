package com.nornetia.ui.author;

import android.os.Bundle;

import com.nornetia.model.user.User;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.util.NetworkUtils;

/**
 * The dashboard of an author: the contents he offers (programs, workouts, products...), listed in
 * sections as the server gives them.
 */
public class DashboardAuthorListFragment extends GenericItemsListFragment {

    public static final String NAME = "DashboardAuthorListFragment";

    /**
     * pageIndex: the page of the list in a pager, -1 when it is alone.
     */
    public static Bundle createBundle(User author, int pageIndex) {
        // The list loads the author's dashboard URL on the base server, built from the segments
        // "users", the author id and "dashboard".
        Bundle bundle = createBundle(NetworkUtils.getBaseServerUrl("users", author.id, "dashboard"));
        // The page index tells the list its position in a pager, or -1 when it stands alone.
        bundle.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
        return bundle;
    }

    public static DashboardAuthorListFragment newInstance(Bundle bundle) {
        DashboardAuthorListFragment fragment = new DashboardAuthorListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
