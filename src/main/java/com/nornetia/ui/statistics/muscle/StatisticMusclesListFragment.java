/*
 * Shows per-muscle statistics for one user, whose id and gender arrive in the fragment arguments.
 * createBundle builds those arguments and newInstance attaches them. onViewCreated reads them,
 * builds the adapter over the inherited mDataList, attaches it to the recycler view and starts a
 * delayed load that ends in sendRequest. The response goes to treatResponse, or the failure to
 * showLoadingDataFailed, but only while the fragment is attached. The empty-state texts and action
 * depend on whether the shown user is the logged-in user.
 */
package com.nornetia.ui.statistics.muscle;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornetia.R;
import com.nornetia.model.statistic.MuscleStats;
import com.nornetia.model.statistic.MusclesStatsList;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemStatsMuscleAdapter;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

public class StatisticMusclesListFragment extends BaseListFragment<MuscleStats> {

    private static final String TAG = LogUtils.makeLogTag(StatisticMusclesListFragment.class);
    public static final String NAME = "StatisticMusclesListFragment";

    private long mUserId;
    private ItemStatsMuscleAdapter mItemStatsMuscleAdapter;

    /**
     * The keys "user_id" and "user_gender" must match the ones onViewCreated reads. Gender is
     * stored as its integer value and rebuilt there with Gender.fromInteger. A null gender throws
     * here, because getValue is called on it.
     */
    public static Bundle createBundle(long userId, Gender gender) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putInt("user_gender", gender.getValue());
        return bundle;
    }

    public static StatisticMusclesListFragment newInstance(Bundle bundle) {
        StatisticMusclesListFragment fragment = new StatisticMusclesListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments is dereferenced without a check, so the fragment must be created through
        // newInstance with a bundle from createBundle.
        mUserId = bundle.getLong("user_id");

        setTitle(getString(R.string.main_menu_item_stats));
        setSubtitle(getString(R.string.per_muscles));

        // The adapter wraps the shared mDataList, so notifyAdapter only has to signal a change
        // once that list has been filled. The adapter is created before any load starts, because
        // notifyAdapter and onDestroyView use it without a null check.
        mItemStatsMuscleAdapter = new ItemStatsMuscleAdapter(mUniqueId, getContext(), mDataList, Gender.fromInteger(bundle.getInt("user_gender")));

        setupList();

        // set Adapter on list view
        ((PagingRecyclerView) mListView).setAdapter(mItemStatsMuscleAdapter);

        loadDataListWithDelay();
    }

    @Override
    public void onDestroyView() {
        // The adapter's listeners are removed before the view is torn down so they do not outlive
        // it. This assumes onViewCreated has already run and set the adapter.
        mItemStatsMuscleAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected void notifyAdapter() {
        mItemStatsMuscleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {

        // The whole list comes in one response, so url, searchQuery and parameters are ignored, and
        // null pagination goes to treatResponse.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiStats().getMusclesStatsList(new RestApiStats.OnGetMusclesStatsListListener() {
            @Override
            public void onResult(@Nullable MusclesStatsList response) {
                // Callbacks that arrive after the fragment is detached are dropped, since
                // getString and the list views need an attached fragment.
                if (isAdded()) {
                    LOGD(TAG, "Successful to getMusclesStatsList()");

                    treatResponse(null, response);
                }
            }

            @Override
            public void onFailure(@NonNull GenericException e) {
                if (isAdded()) {
                    LOGE(TAG, "Failed to getMusclesStatsList() " + e.toString(), e);

                    showLoadingDataFailed(e);
                }
            }
        }, mUserId);
    }

    @Override
    protected String getNoResultTitle() {
        // The "me" variant is chosen when the shown user id equals the logged-in user's id. This
        // assumes User.getLoggedUser() returns a user.
        return getString(mUserId == User.getLoggedUser().id ? R.string.user_training_historic_me_no_data_title : R.string.user_training_historic_no_data_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        if (mUserId == User.getLoggedUser().id) {
            // The logged-in user's goal is converted to text, lowercased and formatted into the
            // subtitle string.
            return getString(R.string.user_training_historic_me_no_data_subtitle, User.getLoggedUser().goal.data.toString().toLowerCase());
        } else {
            return getString(R.string.user_training_historic_no_data_subtitle);
        }
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {

        // Only the logged-in user's own statistics get an action. Tapping it opens the generic
        // items list for the "programs" server url under the workout title, then closes this
        // screen. For any other user null is returned, so no action listener is supplied.
        return mUserId == User.getLoggedUser().id ? view -> {

            UIUtils.startActivityFade(
                    getActivity(),
                    GenericActivity.newInstance(
                            GenericActivity.GenericType.GENERIC_ITEMS,
                            GenericItemsListFragment.createBundle(
                                    NetworkUtils.getBaseServerUrl("programs"),
                                    null),
                            getString(R.string.main_menu_item_workout),
                            null));

            exit();

        } : null;
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        // The same button title is returned for every user; the listener above decides whether an
        // action exists.
        return getString(R.string.user_training_historic_me_no_data_button);
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }
}
