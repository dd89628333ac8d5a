/*
 * Shows a paged, swipe-enabled list of users ranked on a training leaderboard, either the full
 * ranking or only followed users. onViewCreated unpacks the arguments built by createBundle before
 * the base list setup runs. sendRequest calls the stats API with the page URL, training flag, part
 * id, following flag and filter parameters, merges the returned list and passes it to
 * treatResponse. Tapping a row opens the score video, the user's profile, or a dialog offering
 * both. When there are no results, the action button opens the filter sheet.
 */
package com.nornetia.ui.training;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.DataRanking;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.model.training.TrainingLeaderBoard;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserLeaderBoard;
import com.nornetia.model.user.UserPreview;
import com.nornetia.model.user.UsersLeaderBoardList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.ItemLeaderBoardUserRankingAdapter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.dialog.LeaderBoardDialogFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

import java.util.ArrayList;
import java.util.List;

public class WodLeaderBoardListFragment extends UsersListFragment<UserLeaderBoard> {
    private static final String TAG = LogUtils.makeLogTag(WodLeaderBoardListFragment.class);

    public static final String BUNDLE_KEY_IS_TRAINING = "is_training";

    private String mPartId;
    private boolean mIsFollowingList;
    private boolean mIsTraining;
    private TrainingLeaderBoard mTrainingLeaderBoard;

    /**
     * The leaderboard is stored under the host fragment's key as marshalled bytes, matching how
     * WodLeaderBoardFragment packs it.
     */
    public static Bundle createBundle(String trainingId, boolean isTraining, String trainingPartId, boolean following, TrainingLeaderBoard trainingLeaderBoard) {
        Bundle bundle = new Bundle();
        bundle.putString("training_id", trainingId);
        bundle.putString("training_part_id", trainingPartId);
        bundle.putBoolean("following", following);
        bundle.putBoolean(BUNDLE_KEY_IS_TRAINING, isTraining);
        bundle.putByteArray(WodLeaderBoardFragment.BUNDLE_KEY_LEADER_BOARD, ParcelableUtils.marshall(trainingLeaderBoard));
        return bundle;
    }

    public static WodLeaderBoardListFragment newInstance(Bundle bundle) {
        WodLeaderBoardListFragment wodLeaderBoardListFragment = new WodLeaderBoardListFragment();
        wodLeaderBoardListFragment.setArguments(bundle);
        return wodLeaderBoardListFragment;
    }

    @Override
    protected int getGenericFilterId() {
        return 20;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fields are set before super.onViewCreated, so mTrainingLeaderBoard and mPartId are ready
        // if the base class starts a request during that call. setSubtitle(null) runs afterward,
        // so it replaces any subtitle the base set.
        Bundle bundle = getArguments();
        mPartId = bundle.getString("training_part_id");
        mIsFollowingList = bundle.getBoolean("following");
        mIsTraining = bundle.getBoolean(BUNDLE_KEY_IS_TRAINING);
        mTrainingLeaderBoard = ParcelableUtils.unmarshall(bundle.getByteArray(WodLeaderBoardFragment.BUNDLE_KEY_LEADER_BOARD), TrainingLeaderBoard.CREATOR);
        super.onViewCreated(view, savedInstanceState);
        setSubtitle(null);
    }

    @Override
    protected HFRecyclerViewAdapter createAdapter() {
        // The adapter gets the shared mDataList and this fragment, along with mUniqueId and the
        // context.
        return new ItemLeaderBoardUserRankingAdapter(mUniqueId, this.getContext(), mDataList, this);
    }

    @Override
    protected void sendRequest(final String url, String searchQuery, List<UrlParameter> urlParameters) {
        // The pending call is kept in mNetworkPendingGetRequest. Each callback first checks
        // isAdded, so a reply that arrives after the fragment is detached is ignored.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiStats().getLeaderBoardRankingList(new RestApiStats.OnGetLeaderBoardRankingListListener() {
            @Override
            public void onGetLeaderBoardRankingListResult(Pagination pagination, UsersLeaderBoardList dataUserEntityList) {
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getLeaderBoardRankingList()");
                    // merge() is applied to the response before treatResponse consumes the
                    // pagination and list.
                    dataUserEntityList.merge();
                    treatResponse(pagination, dataUserEntityList);
                }
            }

            @Override
            public void onGetLeaderBoardRankingListFailure(GenericException exception) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getLeaderBoardRankingList() " + exception.toString(), exception);
                    showLoadingDataFailed(exception);
                }
            }
        }, url, mIsTraining, mPartId, getParameters(url), mIsFollowingList);
    }

    // Without user filters, default to the leaderboard's own division and level
    private List<UrlParameter> getParameters(String pageKey) {
        List<UrlParameter> urlParameters = FilterItemsBuilder.getUrlParameters(getGenericFilterId());
        // Null and empty are handled alike. With no filter parameters the result is exactly two
        // entries, division and then level, from the leaderboard. If even one filter parameter
        // exists, the list is returned unchanged and no defaults are added.
        if (urlParameters == null || urlParameters.size() == 0) {
            if (urlParameters == null) {
                urlParameters = new ArrayList<>();
            }
            UrlParameter urlParameter = new UrlParameter("division", mTrainingLeaderBoard.division);
            urlParameters.add(urlParameter);
            urlParameter = new UrlParameter("level", mTrainingLeaderBoard.level);
            urlParameters.add(urlParameter);
        }
        return urlParameters;
    }

    @Override
    public void showUser(DataRanking user) {
        // Routing works like this: with no video, the profile opens. With a video on the logged-in
        // user's own row, the video opens directly. With a video on another user's row, a dialog
        // offers SHOW_VIDEO or SHOW_USER.
        if (!TextUtils.isEmpty(((UserLeaderBoard) user).video)) {
            if (((UserPreview) user.getData()).id != User.getLoggedUser().id) {
                new LeaderBoardDialogFragment.Builder(getActivity(), (UserPreview) user.getData())
                        .setOnActionDialogSelectedListener((selectedAction) -> {
                            // Only these two actions are handled; any other selection does
                            // nothing.
                            switch (LeaderBoardDialogFragment.getAction(selectedAction)) {
                                case SHOW_VIDEO:
                                    showScoreVideoLink(((UserLeaderBoard) user).video);
                                    break;
                                case SHOW_USER:
                                    showUserProfile(((UserPreview) user.getData()));
                                    break;
                            }
                        })
                        .create();
            } else {
                showScoreVideoLink(((UserLeaderBoard) user).video);
            }
        } else {
            showUserProfile(((UserPreview) user.getData()));
        }
    }

    private void showScoreVideoLink(String url) {
        // Casts the context to Activity, so this needs the fragment to be attached to an Activity.
        HelpUtils.openUrl(((Activity) this.getContext()), url);
    }

    private void showUserProfile(UserPreview user) {
        // Calls the base showUser directly, so the profile opens through the parent's handling and
        // does not re-enter the video routing in this class's override.
        super.showUser(user);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.leaderboard_filters_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.leaderboard_filters_no_result_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Opens the filter sheet where the user can change the filters that getParameters reads on
        // the next request.
        return view -> openFiltersBottomSheetDialog();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.browse_adjust_filter);
    }

}
