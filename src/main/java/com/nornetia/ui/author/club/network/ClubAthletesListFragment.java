/*
 * Loads the athletes of one club as a paged list and tells when the club has none. The base users
 * list supplies the club id through mDataId and the page URL to sendRequest. sendRequest asks
 * getClubAthletes and hands the answer to treatResponse, or the failure to showLoadingDataFailed.
 */
package com.nornetia.ui.author.club.network;

import android.os.Bundle;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.util.LogUtils;

import java.util.List;

/**
 * Lists the athletes of club mDataId.
 */
public class ClubAthletesListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(ClubAthletesListFragment.class);

    public static final String NAME = "ClubAthletesListFragment";

    /**
     * Delegates to UsersListFragment.createBundle with the club id, the form that
     * ClubNetworkActivity passes to newInstance.
     */
    public static Bundle createBundle(long clubId) {
        return UsersListFragment.createBundle(clubId);
    }

    public static ClubAthletesListFragment newInstance(Bundle args) {
        ClubAthletesListFragment fragment = new ClubAthletesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // Only the club id and the page URL are sent, and the search query is not part of this
        // request.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiClub().getClubAthletes(
                new RestApiClub.OnGetClubAthletesListener() {
                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {
                        // Both callbacks return early once the fragment is detached, since a late
                        // reply cannot update a list that is gone.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getClubAthletes() #" + mDataId);
                            treatResponse(pagination, usersList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getClubAthletes() #" + mDataId + " " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, mDataId, url);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.club_athletes_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.club_athletes_no_result_subtitle);
    }
}
