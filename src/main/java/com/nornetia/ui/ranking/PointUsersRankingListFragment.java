/*
 * Shows one page of the user ranking by points, either across all users or among the users the
 * logged user follows. The ranking type travels in the fragment arguments as an enum ordinal and
 * is read back when the view is created. The paging, list display and error display come from the
 * inherited ranking list; this class only sends the request with the stored type and hands the
 * result back to it.
 */
package com.nornetia.ui.ranking;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;

import com.nornetia.model.user.UsersRankingList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;

import java.util.List;

/**
 * Paged ranking of the users by their points: the ranking of all users, or of the users the
 * logged user follows.
 */
public class PointUsersRankingListFragment extends UsersRankingListFragment {

    private static final String TAG = LogUtils.makeLogTag(PointUsersRankingListFragment.class);
    public static final String NAME = "PointUsersRankingListFragment";

    private static final String BUNDLE_KEY_RANKING_TYPE = "ranking_type";

    public enum Type {
        GENERAL,
        FOLLOWING
    }

    private Type mRankingType;

    /**
     * The type is stored by ordinal, so FOLLOWING is written as 1 and read back in onViewCreated
     * as Type.values()[1].
     */
    public static Bundle createBundle(Type type, long userId) {
        Bundle bundle = createBundle(userId, -1L, type == Type.FOLLOWING, null);
        bundle.putInt(BUNDLE_KEY_RANKING_TYPE, type.ordinal());
        return bundle;
    }

    public static PointUsersRankingListFragment newInstance(Bundle args) {
        PointUsersRankingListFragment fragment = new PointUsersRankingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        // A missing key falls back to GENERAL. The type is read before super.onViewCreated, so any
        // request sent during the inherited setup already carries it.
        mRankingType = Type.values()[getArguments().getInt(BUNDLE_KEY_RANKING_TYPE, Type.GENERAL.ordinal())];
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUsersRankingList(new RestApiUser.OnGetUsersRankingListListener() {
            @Override
            public void onResult(Pagination pagination, UsersRankingList usersRankingList) {
                // The answer can arrive after the fragment has been detached; in that case both
                // the result and the failure are dropped instead of touching a view that no longer
                // exists.
                if (isAdded()) {
                    LOGD(TAG, "Successful to getUsersRankingList() " + mRankingType);
                    treatResponse(pagination, usersRankingList);
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                if (isAdded()) {
                    LOGE(TAG, "Failed to getUsersRankingList() " + mRankingType + " " + exception.toString(), exception);
                    showLoadingDataFailed(exception);
                }
            }
        }, url, mRankingType, parameters);
    }
}
