/*
 * Lists the clubs suggested to the user through GenericItemsListFragment. newInstance sets the
 * clubs base url as the list url. sendRequest asks RestApiClub for the suggestions with no url,
 * query or filters, and hands the reply to treatResponse, or showLoadingDataFailed on error, only
 * while the fragment is still added.
 */
package com.nornetia.ui.author.user.clubs;

import com.nornetia.R;
import com.nornetia.model.club.ClubsList;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import java.util.List;

/**
 * Lists the clubs suggested to the user; tapping a club opens it.
 */
public class ClubsSuggestionListFragment extends GenericItemsListFragment {

    private static final String TAG = LogUtils.makeLogTag(ClubsSuggestionListFragment.class);

    public static final String NAME = "ClubsSuggestionListFragment";

    public static ClubsSuggestionListFragment newInstance() {
        ClubsSuggestionListFragment fragment = new ClubsSuggestionListFragment();
        // Uses the same clubs base url, from NetworkUtils, as the other club lists.
        fragment.setArguments(createBundle(NetworkUtils.getBaseServerUrl("clubs")));
        return fragment;
    }

    @Override
    protected void sendRequest(String url, String query, List<UrlParameter> urlParameters) {
        // The suggestions come in one page.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiClub().getClubsSuggestion(
                new RestApiClub.OnGetClubsSuggestionListener() {
                    // This listener returns a ClubsList without any Pagination.
                    @Override
                    public void onResult(ClubsList clubsList) {
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getClubsSuggestion()");
                            // treatResponse gets null in place of pagination because the reply
                            // carries none.
                            treatResponse(null, clubsList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        // Failures after detach are dropped. Otherwise the base class shows its
                        // failure state with the exception.
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getClubsSuggestion() " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                });
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.clubs_suggestion_title);
    }

    @Override
    protected String getDefaultSubTitle() {
        // Returning null means no default subtitle.
        return null;
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.clubs_suggestion_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.clubs_suggestion_no_result_subtitle);
    }
}
