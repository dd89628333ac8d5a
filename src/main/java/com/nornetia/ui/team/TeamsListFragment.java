/*
 * A paged list of team previews for one coach or club, with swipe enabled; the id and the club
 * flag come from the arguments. sendRequest, overridden for the BaseListFragment base, fetches a
 * page for the given url. Its callback passes the result to treatResponse, or a failure to
 * showLoadingDataFailed, and notifyAdapter redraws through ItemTeamAdapter. A TeamNotFoundEvent
 * drops that team from mDataList, and tapping a team opens its form in a generic activity.
 */
package com.nornetia.ui.team;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.team.TeamsList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiTeam;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemTeamAdapter;
import com.nornetia.ui.event.TeamNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged list of the teams of a coach (or of a club); a team opens its form.
 */
public class TeamsListFragment extends BaseListFragment<TeamPreview> implements ItemTeamAdapter.ItemTeamListener {

    private static final String TAG = LogUtils.makeLogTag(TeamsListFragment.class);

    public static final String NAME = "TeamsListFragment";

    /**
     * Filters repeated taps on team rows, so a quick double tap opens a single form.
     */
    private final MultiClicksFilter mClickFilter = new MultiClicksFilter();

    private static final String BUNDLE_KEY_USER_ID = "_long_id";
    private static final String BUNDLE_KEY_IS_CLUB = "is_club";

    private ItemTeamAdapter mItemTeamAdapter;
    private long mUserId;
    private boolean mIsClub;

    /**
     * @param userId the coach's id, or the club's when isClub is true
     */
    public static Bundle createBundle(long userId, boolean isClub) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_USER_ID, userId);
        bundle.putBoolean(BUNDLE_KEY_IS_CLUB, isClub);
        return bundle;
    }

    public static TeamsListFragment newInstance(Bundle bundle) {
        TeamsListFragment fragment = new TeamsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Without an id in the arguments, -1 is sent as the id with the teams request.
        mUserId = bundle.getLong(BUNDLE_KEY_USER_ID, -1L);
        mIsClub = bundle.getBoolean(BUNDLE_KEY_IS_CLUB, false);

        setupList();
        mItemTeamAdapter = new ItemTeamAdapter(mUniqueId, getContext(), mDataList, this);
        ((PagingRecyclerView) mListView).setAdapter(mItemTeamAdapter);

        // Loading starts only after the adapter is attached, so the first results have an adapter
        // to notify.
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected void notifyAdapter() {
        mItemTeamAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTeam().getTeams(new RestApiTeam.OnGetTeamsListener() {
            @Override
            public void onResult(Pagination pagination, TeamsList teamsList) {
                // isAdded() drops results that arrive after the fragment has left its activity,
                // where getString or view updates would throw.
                if (isAdded()) {
                    LOGD(TAG, "Successful to getTeams() #" + mUserId);
                    treatResponse(pagination, teamsList);
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                if (isAdded()) {
                    // The failure log also carries the requested id.
                    LOGE(TAG, "Failed to getTeams() #" + mUserId + " " + exception.toString(), exception);
                    showLoadingDataFailed(exception);
                }
            }
        }, mUserId, mIsClub, url);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        return null;
    }

    /**
     * A team whose form found it gone leaves the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamNotFoundEvent event) {
        for (int i = 0; i < mDataList.size(); i++) {
            // Only the first team with that id is removed. The break also stops the loop from
            // going on over indexes that shifted after the removal.
            if (mDataList.get(i).id == event.mId) {
                mDataList.remove(i);
                notifyAdapter();
                refreshIfNoDataAvailable();
                break;
            }
        }
    }

    @Override
    public void showTeam(TeamPreview team) {
        if (mClickFilter.isClickEnable()) {
            // The whole preview goes to TeamForm.createBundle and is opened in a GenericActivity
            // of type TEAM.
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.TEAM, TeamForm.createBundle(team)));
        }
    }
}
