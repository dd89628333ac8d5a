/*
 * Lists the user's elastic bands and opens a wizard to add a band or edit the tapped one.
 * onViewCreated builds the adapter over mDataList, wires item taps and the persistent add button,
 * and starts the first load; sendRequest fetches the bands and passes them to treatResponse. On
 * reloads after the first, the fetched list is also posted as RefreshElasticBandsEvent, and set or
 * add events posted elsewhere start a swipe-style reload.
 */
package com.nornetia.ui.elasticband;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemElasticBandAdapter;
import com.nornetia.ui.elasticband.wizard.ElasticBandWizardActivity;
import com.nornetia.ui.event.AddElasticBandEvent;
import com.nornetia.ui.event.RefreshElasticBandsEvent;
import com.nornetia.ui.event.SetElasticBandEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ElasticBandsListFragment extends BaseListFragment<ElasticBand> {

    public static final String NAME = "ElasticBandsListFragment";
    private static final String TAG = LogUtils.makeLogTag(ElasticBandsListFragment.class);
    private ItemElasticBandAdapter mItemElasticBandAdapter;
    /**
     * Item taps open the wizard only when isClickEnable allows it.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * No arguments are needed, so the bundle stays empty.
     */
    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public static ElasticBandsListFragment newInstance(Bundle args) {
        ElasticBandsListFragment fragment = new ElasticBandsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Built on the same mDataList the base class fills, so notifyAdapter only has to signal a
        // change.
        mItemElasticBandAdapter = new ItemElasticBandAdapter(mUniqueId, false, getContext(), null, mDataList);
        setupList();
        ((PagingRecyclerView) mListView).setAdapter(mItemElasticBandAdapter);
        ((PagingRecyclerView) mListView).setOnItemClickListener((position, longClick) -> {
            // Ignores taps whose position lies outside the adapter data, such as -1 or an index
            // left over after the list shrank.
            if (mItemElasticBandAdapter.getData().size() > position && position >= 0) {
                onItemClick(position);
            }
        }, false);
        // The add button opens the wizard with only the unique id, while a tapped row also passes
        // its band so the wizard edits it.
        addPersistentButton(R.id.bottom_bar_generic_button, getString(R.string.add_elastic_band), view1 -> UIUtils.startActivityFade(getActivity(), ElasticBandWizardActivity.newInstance(ElasticBandWizardActivity.createBundle(mUniqueId))));
        animatePersistentBar(true);

        // The first load starts here, after the adapter exists to receive the data.
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the base teardown runs.
        mItemElasticBandAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemElasticBandAdapter.notifyDataSetChanged();
    }

    private void onItemClick(int position) {
        if (mMultiClicksFilter.isClickEnable()) {
            /**
             * Start settings
             */
            ElasticBand genericItem = (ElasticBand) mItemElasticBandAdapter.getData().get(position);
            UIUtils.startActivityFade(getActivity(), ElasticBandWizardActivity.newInstance(ElasticBandWizardActivity.createBundle(mUniqueId, genericItem)));
        }
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> urlParameters) {
        RestApiTraining.OnGetElasticBandsListener callback = new RestApiTraining.OnGetElasticBandsListener() {
            @Override
            public void onResult(ElasticBandsList elasticBandsList) {
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getElasticBands()");

                    // Skipped on the first load, so the event only reports lists fetched by later
                    // reloads.
                    if (mIsFirstLoadingTreated) {
                        EventBus.getDefault().post(new RefreshElasticBandsEvent(elasticBandsList));
                    }

                    /**
                     * Treat response
                     */
                    treatResponse(null, elasticBandsList.toDataList());
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getElasticBands() " + exception.toString(), exception);
                    showLoadingDataFailed(exception);
                }
            }
        };
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTraining().getElasticBands(callback, false);
    }

    @Subscribe
    public void onEvent(SetElasticBandEvent event) {
        LogUtils.LOGD(TAG, "SetElasticBandEvent received:");
        // No threadMode is set, so this handler runs on the thread that posted the event.
        loadDataBySwipe();
    }

    @Subscribe
    public void onEvent(AddElasticBandEvent event) {
        LogUtils.LOGD(TAG, "AddElasticBandEvent received:");
        loadDataBySwipe();
    }

    @Override
    protected boolean isSwipeEnable() {
        // Turns on pull-to-refresh for this list.
        return true;
    }
}
