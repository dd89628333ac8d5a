/*
 * Lists the available connectors in a RecyclerView with sticky headers and opens a chosen one in a
 * form. sendRequest asks the REST connector for the list, ItemConnectorAdapter.builder turns the
 * response into entries using the adapter's section map, and treatResponse hands them to the base
 * list. Taps go through openConnector, which starts GenericActivity with a ConnectorForm bundle.
 * Account, login, Health Connect permission and connector job events each call loadDataBySwipe, so
 * the list is fetched again after any of them.
 */
package com.nornetia.ui.connector;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.jobs.util.ConnectorJob;
import com.nornetia.model.connector.ConnectorsList;
import com.nornetia.model.generic.ConnectorType;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.network.RestApiConnector;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemConnectorAdapter;
import com.nornetia.ui.event.ChangeHealthConnectPermissionsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectorItemsListFragment extends BaseListFragment<ItemConnector> implements ItemConnectorAdapter.ItemConnectorListener {

    private static final String TAG = LogUtils.makeLogTag(ConnectorItemsListFragment.class);
    public static final String NAME = "ConnectorItemsListFragment";

//*****************************************************************************//
//  Fields & Init                                                              //
//*****************************************************************************//

    //ADAPTERS
    protected ItemConnectorAdapter mItemConnectorAdapter;

    /**
     * One filter is shared by every tap in the list, and openConnector proceeds only when it
     * reports clicks enabled, so fast repeated taps do not start several activities.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(400);

//*****************************************************************************//
//  Creation                                                                   //
//*****************************************************************************//

    public static ConnectorItemsListFragment newInstance() {
        return new ConnectorItemsListFragment();
    }



//*****************************************************************************//
//  Base List Fragment  Lifecycle Management
//*****************************************************************************//

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //List
        setupList(new VSpacesItemDecoration(UIUtils.getDpAsPixels(8)), UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(8), UIUtils.getDpAsPixels(16), true);
        // The adapter is given mDataList from the base list and the RecyclerView's layout manager,
        // so notifyAdapter only needs notifyDataSetChanged after the base list changes that data.
        mItemConnectorAdapter = new ItemConnectorAdapter<>(mUniqueId, getContext(), mDataList, (LinearLayoutManager)((RecyclerView) mListView).getLayoutManager(), this);
        ((PagingRecyclerView) mListView).setAdapter(mItemConnectorAdapter);
        // Sticky headers are drawn by this decoration from the adapter's header data; the same
        // instance is passed to the touch listener.
        StickyRecyclerHeadersDecoration mStickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(mItemConnectorAdapter);
        ((RecyclerView) mListView).addItemDecoration(mStickyRecyclerHeadersDecoration);
        ((RecyclerView) mListView).setVerticalScrollBarEnabled(false);

        StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener((RecyclerView) mListView, mStickyRecyclerHeadersDecoration);
        touchListener.setOnHeaderClickListener((headerView, headerPosition, headerId) -> {});

        //Loading data
        loadDataList();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed from the adapter before the parent tears the view down.
        mItemConnectorAdapter.removeListeners();
        super.onDestroyView();
    }




//*****************************************************************************//
//  ConnectorItemsList Data Management                                            //
//*****************************************************************************//

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void notifyAdapter() {
        this.mItemConnectorAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The connectors call takes no URL, search query or parameters; only the listener is
        // passed.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiConnector()
                .getConnectors(new RestApiConnector.OnGetConnectorsListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(ConnectorsList object) {
                        // The callback can arrive after the fragment is detached, so isAdded
                        // guards getContext and the list update.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getConnectors()");
                            // No URL is passed to treatResponse; the entries are built from the
                            // response together with the adapter's current section map.
                            treatResponse(null, ItemConnectorAdapter.builder(object, mItemConnectorAdapter.getMapSections(), getContext()));
                        }
                    }

                    @Override
                    public void onFailure(GenericException webServicesException) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getConnectors() " + webServicesException.toString(), webServicesException);
                            showLoadingDataFailed(webServicesException);
                        }
                    }
                });
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        return null;
    }

    @Override
    public void openConnector(ItemConnector connector) {
        // Chipsea scales open under their own GenericActivity type and every other connector uses
        // CONNECTOR, both with the same ConnectorForm bundle.
        if(mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(
                    connector.type == ConnectorType.SCALE_CHIPSEA ? GenericActivity.GenericType.CHIPSEA_SCALE_CONNECTOR : GenericActivity.GenericType.CONNECTOR,
                    ConnectorForm.createBundle(connector)));
        }
    }

//*****************************************************************************//
//  BaseListFragment Events Management                                                  //
//*****************************************************************************//

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent refreshUserAccountTypeEvent) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        // Account type and login changes reload the list through the swipe path.
        loadDataBySwipe();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent refreshUserLoggedEvent) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");
        loadDataBySwipe();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorJob.ConnectResultEvent event) {
        LogUtils.LOGD(TAG, "ConnectResultEvent received #");
        // Reloads after every connect result, including results from other screens. The success
        // text is shown whatever the source, but an error message only when the job was tagged
        // with this fragment's mUniqueId; otherwise null is passed.
        loadDataBySwipe();
        showTipMessage(event.mIsSuccessful ? getString(R.string.connection_successful) : (event.mUniqueId == mUniqueId ? event.mErrorMessage : null));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorJob.DisconnectResultEvent event) {
        LogUtils.LOGD(TAG, "DisconnectResultEvent received #");
        loadDataBySwipe();
        // Same rule as for connect results: always reload, and show error text only for this
        // fragment's own jobs.
        showTipMessage(event.mIsSuccessful ? getString(R.string.disconnection_successful) : (event.mUniqueId == mUniqueId ? event.mErrorMessage : null));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeHealthConnectPermissionsEvent event) {
        LogUtils.LOGD(TAG, "ChangeHealthConnectPermissionsEvent() received");
        // A permission change can alter what the connectors list holds, so it is fetched again.
        loadDataBySwipe();
    }
}
