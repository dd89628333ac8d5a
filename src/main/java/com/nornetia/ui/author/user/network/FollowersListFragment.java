/*
 * Shows the followers of the user in mDataId, loaded page by page through the user REST API and
 * handed to treatResponse. The empty state depends on mIsUserLogged: when it is set, the texts use
 * the _me strings and a Search action opens user search; otherwise no action listener is supplied.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class FollowersListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(FollowersListFragment.class);

    // Fragment name string
    public static final String NAME = "FollowersListFragment";

    public static FollowersListFragment newInstance(Bundle args) {
        FollowersListFragment fragment = new FollowersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // Passes mDataId and the search text; both callbacks check isAdded() because a response
        // can arrive after the fragment is detached, and failures go to showLoadingDataFailed with
        // the exception.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUserFollowers(
                new RestApiUser.OnGetUserFollowersListener() {

                    @Override
                    public void onResult(Pagination pagination, UsersList usersList) {
                        if (isAdded()) {
                            LOGD(TAG, "Successful to getUserFollowers() #" + mDataId);
                            treatResponse(pagination, usersList);

                        }

                    }

                    @Override
                    public void onFailure(GenericException exception) {

                        if (isAdded()) {

                            LOGE(TAG, "Failed to getUserFollowers() #" + mDataId + " " + exception.toString(), exception);

                            showLoadingDataFailed(exception);

                        }

                    }

                },
                mDataId,
                searchQuery
        );

    }

    @Override
    protected String getNoResultTitle() {
        // Chooses the _me title when mIsUserLogged is set and the general one otherwise; the
        // subtitle below follows the same rule.
        return getString(
                mIsUserLogged ?
                        R.string.user_profile_no_followers_me_title :
                        R.string.user_profile_no_followers_title
        );
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(
                mIsUserLogged ?
                        R.string.user_profile_no_followers_me_subtitle :
                        R.string.user_profile_no_followers_subtitle
        );
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Returns null when mIsUserLogged is false; otherwise the listener opens the USER search
        // screen with UsersListBySearchFragment.createBundle(false).
        return mIsUserLogged ? v -> UIUtils.startActivityFade(
                getActivity(),
                SearchActivity.newInstance(SearchActivity.SearchType.USER, UsersListBySearchFragment.createBundle(false))
        ) : null;
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.search);
    }

}
