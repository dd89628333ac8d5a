/*
 * Lists per-exercise statistics for one user as a paged, swipe-refreshable list, filtered by a
 * period chosen in a sticky header of four toggle buttons. Each button stores its DateRange in
 * mDateRange and reloads. sendRequest sends the range and user id with the page url, and it
 * ignores responses that arrive once the fragment is detached. Tapping a row opens either the
 * exercise's details or ExerciseChartActivity for this user. Empty-state texts and the empty-state
 * action differ when the listed user is the logged-in user.
 */
package com.nornetia.ui.statistics.exercise;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.DateRange;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.statistic.ExerciseStats;
import com.nornetia.model.statistic.ExercisesStatsList;
import com.nornetia.model.user.User;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemStatsExerciseAdapter;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.ui.widget.list.stickyheader.HeaderListToggleButtonsView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticExercisesListFragment extends BaseListFragment<ExerciseStats> implements ItemStatsExerciseAdapter.ItemStatsExerciseListener {

    private static final String TAG = LogUtils.makeLogTag(StatisticExercisesListFragment.class);

    public static final String NAME = "StatisticExercisesListFragment";

    private static final String BUNDLE_USER_ID = "user_id";

    protected long mUserId;

    private ItemStatsExerciseAdapter mItemStatsExerciseAdapter;

    /**
     * Defaults to a week, matching the week button, which is the one created selected.
     */
    private String mDateRange = DateRange.WEEK.toString();

    public static Bundle createBundle(long userId) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_USER_ID, userId);

        return args;
    }

    public static StatisticExercisesListFragment newInstance(Bundle args) {
        StatisticExercisesListFragment fragment = new StatisticExercisesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Get arguments
        Bundle args = getArguments();
        // The user id must be read before the first load, because sendRequest and the empty-state
        // texts use it.
        mUserId = args.getLong(BUNDLE_USER_ID);

        // Setup list
        mItemStatsExerciseAdapter = createItemAdapter();
        setupList(new DividerItemDecoration(getContext()), 1, true);
        ((PagingRecyclerView) mListView).setAdapter(mItemStatsExerciseAdapter);

        loadDataListWithDelay();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // Adapter listeners are removed before the base teardown, so the adapter drops its
        // references to this fragment.
        mItemStatsExerciseAdapter.removeListeners();
        super.onDestroyView();
    }

    protected ItemStatsExerciseAdapter createItemAdapter() {
        return new ItemStatsExerciseAdapter(mUniqueId, getContext(), mDataList, this);
    }

    @Override
    protected void notifyAdapter() {
        mItemStatsExerciseAdapter.notifyDataSetChanged();
    }

    @Override
    protected View getStaticHeaderView() {
        // An existing sticky header is reused when present, otherwise a new one is created.
        View headerView = getStickyHeader(R.id.sticky_header_toggle_buttons);
        if (headerView == null) {
            headerView = new HeaderListToggleButtonsView(getContext());
        }

        HeaderListToggleButtonsView headerListToggleButtonsView = (HeaderListToggleButtonsView) headerView;
        headerListToggleButtonsView.setSelectionMode(true);
        // The fourth argument marks the initially-on button. Only the week button passes true, in
        // line with mDateRange's default.
        headerListToggleButtonsView.addButton(R.id.filter_button_week, getString(R.string.period_7_days), true, new ToggleButtonView.OnClickToggleListener() {
            @Override
            public void onClick(View v, boolean onOff) {
                mDateRange = DateRange.WEEK.toString();
                loadDataList();
            }
        });
        headerListToggleButtonsView.addButton(R.id.filter_button_month, getString(R.string.period_30_days), false, new ToggleButtonView.OnClickToggleListener() {
            @Override
            public void onClick(View v, boolean onOff) {
                mDateRange = DateRange.MONTH.toString();
                loadDataList();
            }
        });
        headerListToggleButtonsView.addButton(R.id.filter_button_year, getString(R.string.period_1_year), false, new ToggleButtonView.OnClickToggleListener() {
            @Override
            public void onClick(View v, boolean onOff) {
                mDateRange = DateRange.YEAR.toString();
                loadDataList();
            }
        });
        headerListToggleButtonsView.addButton(R.id.filter_button_all, getString(R.string.all), false, new ToggleButtonView.OnClickToggleListener() {
            @Override
            public void onClick(View v, boolean onOff) {
                mDateRange = DateRange.ALL.toString();
                loadDataList();
            }
        });

        return headerView;
    }

    @Override
    public void onShowExercise(ExercisePreview exercise) {
        // Show exercise
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE, ExerciseForm.createBundle(exercise)));
    }

    @Override
    public void onShowStatsClick(ExerciseStats exerciseStats) {
        // ExerciseStats is passed where an ExercisePreview is expected, so the chart opens for
        // this row's exercise and this fragment's user.
        UIUtils.startActivityFade(this, ExerciseChartActivity.newInstance(ExerciseChartActivity.createBundle(mUserId, exerciseStats)));
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // Cancels the previous request so a slower earlier response cannot replace the list for a
        // newer range.
        cancelPendingGetRequest();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiStats().getExercisesStatsList(new RestApiStats.OnGetExercisesStatsListListener() {
            @Override
            public void onResult(Pagination paginationInfo, ExercisesStatsList result) {
                // The isAdded checks keep late callbacks from touching a fragment that is no
                // longer attached.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getExercisesStatsList()");
                    treatResponse(paginationInfo, result);
                }
            }

            @Override
            public void onFailure(GenericException error) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getExercisesStatsList() " + error.toString(), error);
                    showLoadingDataFailed(error);
                }
            }
        }, url, mUserId, false, mDateRange);
    }

    @Override
    protected String getNoResultTitle() {
        // The title text depends on whether the listed user is the logged-in user.
        return getString(mUserId == User.getLoggedUser().id ? R.string.user_training_historic_me_no_data_title : R.string.user_training_historic_no_data_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        if (mUserId == User.getLoggedUser().id) {
            // For the logged-in user, the subtitle includes their goal's data in lower case.
            return getString(R.string.user_training_historic_me_no_data_subtitle,
                    User.getLoggedUser().goal.data.toString().toLowerCase());
        }
        return getString(R.string.user_training_historic_no_data_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Only the logged-in user gets an action, which opens the programs list and closes this
        // screen. Others get null.
        return mUserId == User.getLoggedUser().id ? (view -> {
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("programs"), null), getString(R.string.main_menu_item_workout), null));
            exit();
        }) : null;
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.user_training_historic_me_no_data_button);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");

        // After a units change the list is reloaded through the swipe-refresh path so values show
        // in the new units.
        loadDataBySwipe();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }
}
