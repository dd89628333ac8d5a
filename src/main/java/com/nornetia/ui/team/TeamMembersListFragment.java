/*
 * Lists the members of one team through the paging user list. createBundle stores the user id,
 * team id and club-owner flag, and onViewCreated reads them into mDataId, mTeamId and
 * mIsClubOwner. sendRequest passes them, with the url the base list supplies, to getTeamMembers.
 * It then hands the pagination and users to treatResponse, or the failure to
 * showLoadingDataFailed, only while the fragment is attached.
 */
package com.nornetia.ui.team;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiTeam;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.util.LogUtils;

import java.util.List;

public class TeamMembersListFragment extends UsersListFragment<UserPreview> {

    private static final String TAG = LogUtils.makeLogTag(TeamMembersListFragment.class);
    public static final String NAME = "TeamMembersListFragment";

    private long mTeamId;
    private boolean mIsClubOwner;

    public static Bundle createBundle(long userId, long teamId, boolean isClubOwner) {

        Bundle bundle = new Bundle();
        bundle.putLong("team_id", teamId);
        bundle.putBoolean("is_club_owner", isClubOwner);
        // The user id is stored under "_long_id" and read back into the inherited mDataId, while
        // the team values keep their own fields.
        bundle.putLong("_long_id", userId);
        return bundle;
    }

    public static TeamMembersListFragment newInstance(Bundle bundle) {
        TeamMembersListFragment fragment = new TeamMembersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        mDataId = bundle.getLong("_long_id");
        mTeamId = bundle.getLong("team_id");
        // These fields are read after super.onViewCreated and are sent with every member request.
        mIsClubOwner = bundle.getBoolean("is_club_owner");
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {

        // Unlike a single-response list, the url is forwarded here, so each page request uses the
        // url chosen by the base list together with the pagination returned to treatResponse.
        // searchQuery and parameters are not passed on.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTeam().getTeamMembers(new RestApiTeam.OnGetTeamMembersListener() {
            @Override
            public void onResult(@Nullable Pagination pagination, @Nullable UsersList response) {
                if (isAdded()) {
                    LOGD(TAG, "Successful to getTeamMembers() #" + mDataId);

                    treatResponse(pagination, response);
                }
            }

            @Override
            public void onFailure(@NonNull GenericException e) {
                if (isAdded()) {
                    LOGE(TAG, "Failed to getTeamMembers() #" + mDataId + " " + e.toString(), e);

                    showLoadingDataFailed(e);
                }
            }
        }, mDataId, mTeamId, mIsClubOwner, url);
    }

    @Override
    protected String getNoResultTitle() {
        // The empty state uses the same generic title and no-members subtitle whichever user or
        // team is shown.
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.no_team_members);
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }
}
