/*
 * Supplies coach data to the user-list code of UsersListFragment. The static factories build the
 * arguments bundle and newInstance attaches it; the inherited list code then calls sendRequest
 * with the page url, search text and filter parameters. Each reply goes to treatResponse, or
 * showLoadingDataFailed on error, but only while the fragment is still added. The two no-result
 * strings fill the empty state.
 */
package com.nornetia.ui.author.user;

import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;

import java.util.List;

/**
 * Lists the coaches, near the user's location first, with search and filters.
 */
public class CoachsListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(CoachsListFragment.class);

    public static final String NAME = "CoachsListFragment";

    /**
     * The coaches of the default list; pageIndex is the page of the list inside a pager, -1 when
     * it is alone.
     */
    public static Bundle createBundle(int pageIndex) {
        // Starts from the inherited default-list bundle, built with id -1 and the flag true, then
        // adds the pager index on top.
        Bundle args = createBundle(-1L, true);
        args.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
        return args;
    }

    /**
     * The coaches served at url.
     */
    public static Bundle createBundle(String url) {
        Bundle args = new Bundle();
        // The id is set to -1 by hand because this bundle is built from scratch before the
        // inherited createBundle adds the url and the flag false.
        args.putLong("_long_id", -1L);
        return createBundle(args, url, false);
    }

    public static CoachsListFragment newInstance(Bundle args) {
        CoachsListFragment fragment = new CoachsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // The user location is read from the application data holder on every request, so each
        // page or search sends the position known at that moment. The pending request is kept in
        // mNetworkPendingGetRequest.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getCoachsList(
                new RestApiUser.OnGetCoachsListListener() {
                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {
                        // The reply can arrive after the fragment is detached. The isAdded check
                        // stops it from touching views or resources then.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getCoachsList()");
                            treatResponse(pagination, usersList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getCoachsList() " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, url, urlParameters, searchQuery, MyApplication.getInstance().getDataHolder().getCurrentUserLocation());
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.coachs_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.coachs_no_result_subtitle);
    }
}
