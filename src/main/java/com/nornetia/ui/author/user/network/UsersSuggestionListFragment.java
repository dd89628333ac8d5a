/*
 * Shows a paged list of suggested users for the current user. The inherited list loading calls
 * sendRequest, which asks the user REST API for suggestions. A successful page is passed to
 * treatResponse, and a failure is passed to showLoadingDataFailed. The titles shown when no result
 * comes back are supplied here, and swipe refresh is enabled.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.util.LogUtils;

import java.util.List;

public class UsersSuggestionListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(UsersSuggestionListFragment.class);

    public static UsersSuggestionListFragment newInstance(final Bundle bundle) {
        final UsersSuggestionListFragment fragment = new UsersSuggestionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
        // Unlike a search list, there is no query here. The API receives null followed by the page
        // url, and the searchQuery and parameters arguments are not used.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUsersSuggestion(
                new RestApiUser.OnGetSuggestionUsersListener() {

                    @Override
                    public void onResult(final Pagination pagination,
                                         final UsersList users) {
                        // Both callbacks check isAdded because the reply may come after the
                        // fragment has left its activity, when resources and views are no longer
                        // available.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getUsersSuggestion() #" + mDataId);
                            treatResponse(pagination, users);
                        }
                    }

                    @Override
                    public void onFailure(final GenericException error) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getUsersSuggestion() #" + mDataId + " " + error.toString(), error);
                            showLoadingDataFailed(error);
                        }
                    }
                }, null, url);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.user_no_suggestions_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_no_suggestions_subtitle);
    }

    @Override
    protected boolean isSwipeEnable() {
        // Returning true lets the user pull to reload the suggestions.
        return true;
    }

}
