/*
 * Shows one user's badges in a paging grid. onViewCreated reads the user id and badge count from
 * the arguments, sets the subtitle, and sets up the list with a GridLayoutManager and an
 * ItemSliceBadgeAdapter over mDataList. It then adds the tap handler and starts the first load.
 * BaseListFragment calls sendRequest for each page and hands the reply to treatResponse;
 * notifyAdapter is the hook that redraws the grid. Tapping a badge opens BadgeFragment in a
 * GenericActivity, marked as the user's own when the listed user is the logged user.
 */
package com.nornetia.ui.author.user.badge;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.Badge;
import com.nornetia.model.BadgesList;
import com.nornetia.model.user.User;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemSliceBadgeAdapter;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.RecyclerItemClickListener;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

/**
 * The badges of a user in a grid; tapping a badge opens it.
 */
public class UserBadgesListFragment extends BaseListFragment<Badge> {

    private static final String TAG = LogUtils.makeLogTag(UserBadgesListFragment.class);

    public static final String NAME = "UserBadgesListFragment";

    private static final String BUNDLE_KEY_USER_ID = "user_id";
    private static final String BUNDLE_KEY_NB_BADGES = "nb_badges";

    /**
     * The user whose badges are listed. It is also compared with the logged user's id to set each
     * opened badge's is-mine flag.
     */
    private long mUserId;
    private ItemSliceBadgeAdapter mItemBadgeAdapter;
    /**
     * This click filter is separate from the base fragment's and is used only for badge taps.
     */
    private final MultiClicksFilter mMultiClicksFilterBadges = new MultiClicksFilter();

    public static Bundle createBundle(long userId, int nbBadges) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_USER_ID, userId);
        bundle.putInt(BUNDLE_KEY_NB_BADGES, nbBadges);
        return bundle;
    }

    public static UserBadgesListFragment newInstance(Bundle bundle) {
        UserBadgesListFragment fragment = new UserBadgesListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // When the arguments hold no user id, the logged user's badges are shown.
        mUserId = args.getLong(BUNDLE_KEY_USER_ID, User.getLoggedUser().id);
        int nbBadges = args.getInt(BUNDLE_KEY_NB_BADGES, 0);
        // The subtitle uses the count passed in by the caller, not the loaded list. For example,
        // nbBadges 5 shows the plural text for 5 before any page arrives; a missing value gives 0.
        setSubtitle(getResources().getQuantityString(R.plurals.user_badges_count, nbBadges, nbBadges));

        // The column count comes from the user_badges_columns integer resource, so it can differ
        // by screen configuration.
        setupList(null, 0, -1, 0, true,
                new GridLayoutManager(getContext(), getResources().getInteger(R.integer.user_badges_columns)));
        mItemBadgeAdapter = new ItemSliceBadgeAdapter(mUniqueId, getContext());
        // The adapter reads mDataList, the same list the tap handler below indexes.
        mItemBadgeAdapter.setData(mDataList);
        ((PagingRecyclerView) mListView).setAdapter(mItemBadgeAdapter);
        final RecyclerView recyclerView = (RecyclerView) mListView;
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // The bounds check drops positions outside the current list, such as -1.
                        if (position >= 0 && position < mDataList.size() && mMultiClicksFilterBadges.isClickEnable()) {
                            // The is-mine flag is true only when the listed user is the logged
                            // user.
                            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                                    GenericActivity.GenericType.BADGE_DETAILS,
                                    BadgeFragment.createBundle(mUserId == User.getLoggedUser().id, mDataList.get(position))));
                        }
                    }

                    @Override
                    public void onItemLongClick(View itemView, int position) {
                    }
                }));

        // Loading starts only after the adapter and the tap listener are in place.
        loadDataListWithDelay();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void notifyAdapter() {
        // Redraws the whole grid.
        mItemBadgeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // Only the user id and the page url go into this request.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUserBadges(
                new RestApiUser.OnGetUserBadgesListener() {
                    @Override
                    public void onResult(Pagination pagination, BadgesList badgesList) {
                        // A reply that arrives after detach is dropped.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getUserBadges() #" + mUserId);
                            treatResponse(pagination, badgesList);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getUserBadges() #" + mUserId + " " + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                }, mUserId, url);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.user_badges_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.user_badges_no_result_subtitle);
    }
}
