/*
 * Lists clubs around the user's current location through GenericItemsListFragment. newInstance
 * sets the clubs base url as the list url, and the base class calls sendRequest for each page. The
 * reply goes to treatResponse, or showLoadingDataFailed on error, only while the fragment is still
 * added. The title and empty-state strings come from the getters below, with no default subtitle.
 */
package com.nornetia.ui.author.user.clubs;

import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.club.ClubsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import java.util.List;

/**
 * Lists the clubs near the user's location; tapping a club opens it.
 */
public class ClubsNearListFragment extends GenericItemsListFragment {

    private static final String TAG = LogUtils.makeLogTag(ClubsNearListFragment.class);

    public static final String NAME = "ClubsNearListFragment";

    public static ClubsNearListFragment newInstance() {
        ClubsNearListFragment fragment = new ClubsNearListFragment();
        // The list url is the clubs endpoint built by NetworkUtils.getBaseServerUrl.
        fragment.setArguments(createBundle(NetworkUtils.getBaseServerUrl("clubs")));
        return fragment;
    }

    @Override
    protected void sendRequest(String url, String query, List<UrlParameter> urlParameters) {
        // The server chooses the radius around the location.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiClub().getClubsList(
                new RestApiClub.OnGetClubsListListener() {
                    @Override
                    public void onResult(Pagination pagination, ClubsList clubsList) {
                        // Replies after detach are dropped. The request carries the url, the
                        // location read from the data holder at call time, and 0; the query and
                        // filter parameters are not sent.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getClubsList()");
                            treatResponse(pagination, clubsList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getClubsList() " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, url, MyApplication.getInstance().getDataHolder().getCurrentUserLocation(), 0);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.clubs_near_title);
    }

    @Override
    protected String getDefaultSubTitle() {
        // Returning null means no default subtitle.
        return null;
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.clubs_near_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.clubs_near_no_result_subtitle);
    }
}
