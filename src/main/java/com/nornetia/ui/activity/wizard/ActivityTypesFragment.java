/*
 * Loads the activity types from the training API into a paged list and lets the user pick one. The
 * arguments carry the id of the current type, which is read in onViewCreated and passed to
 * toDataList when the response is turned into rows. The base list drives loading through
 * sendRequest, then calls notifyAdapter to refresh the rows. Picking a row posts a
 * SelectActivityTypeEvent on the default EventBus and exits. A RefreshActivityTypesEvent reloads
 * the list the same way a swipe does.
 */
package com.nornetia.ui.activity.wizard;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemActivityTypeAdapter;
import com.nornetia.ui.event.RefreshActivityTypesEvent;
import com.nornetia.ui.event.SelectActivityTypeEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The activity types to choose from, the recently used ones first, the current one checked.
 * Choosing a type posts a SelectActivityTypeEvent and closes the screen.
 */
public class ActivityTypesFragment extends BaseListFragment<Parcelable> implements ItemActivityTypeAdapter.ItemActivityTypeListener {

    private static final String TAG = LogUtils.makeLogTag(ActivityTypesFragment.class);

    public static final String NAME = "ActivityTypesFragment";

    /**
     * Checked before a selection is posted, so a tap the filter rejects neither posts the event
     * nor closes the screen.
     */
    private final MultiClicksFilter mClickFilter = new MultiClicksFilter();

    private static final String BUNDLE_KEY_ACTIVITY_TYPE_ID = "activity_type_id";

    private ItemActivityTypeAdapter mItemActivityTypeAdapter;
    private String mSelectedActivityTypeId;

    /**
     * The id is read back in onViewCreated. A null id is allowed and stays null there.
     */
    public static Bundle createBundle(String selectedActivityTypeId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_ACTIVITY_TYPE_ID, selectedActivityTypeId);
        return bundle;
    }

    public static ActivityTypesFragment newInstance(Bundle bundle) {
        ActivityTypesFragment fragment = new ActivityTypesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments no type is treated as current.
        mSelectedActivityTypeId = (bundle != null) ? bundle.getString(BUNDLE_KEY_ACTIVITY_TYPE_ID) : null;

        // setupList runs before the adapter is built and attached. The load starts only once the
        // adapter exists, because notifyAdapter uses mItemActivityTypeAdapter without a null
        // check.
        setupList();
        mItemActivityTypeAdapter = new ItemActivityTypeAdapter(mUniqueId, getContext(), mDataList, this);
        ((PagingRecyclerView) mListView).setAdapter(mItemActivityTypeAdapter);

        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected void notifyAdapter() {
        mItemActivityTypeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The request is kept in mNetworkPendingGetRequest. Both callbacks check isAdded, so a
        // response that arrives after the fragment is detached is dropped.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTraining().getActivityTypes(new RestApiTraining.OnGetActivityTypesListener() {
            @Override
            public void onResult(ActivityTypesRootList activityTypes) {
                if (isAdded()) {
                    LOGD(TAG, "Successful to getActivityTypes()");
                    // A null root list reaches treatResponse as a null list. Otherwise the rows
                    // are built with the current id so that type can be marked.
                    treatResponse(null, (activityTypes != null) ? activityTypes.toDataList(mSelectedActivityTypeId) : null);
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                if (isAdded()) {
                    LOGE(TAG, "Failed to getActivityTypes() " + exception.toString(), exception);
                    showLoadingDataFailed(exception);
                }
            }
        }, false);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_result_currently);
    }

    @Override
    protected String getNoResultSubTitle() {
        // The empty screen shows only the title.
        return null;
    }

    @Override
    public void selectActivityType(int position, boolean isSelected) {
        // The data list holds Parcelable rows, so a position out of range or a row that is not an
        // ActivityType is ignored.
        if (position < 0 || position >= mDataList.size() || !(mDataList.get(position) instanceof ActivityType)) {
            return;
        }
        // Only a selection acts; an unselect is ignored.
        if (isSelected && mClickFilter.isClickEnable()) {
            // The event is posted before exit so a subscriber such as the wizard's onEvent gets
            // the type while it is still listening.
            EventBus.getDefault().post(new SelectActivityTypeEvent((ActivityType) mDataList.get(position)));
            exit();
        }
    }

    /**
     * Delivered on the main thread, so the reload touches the list from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshActivityTypesEvent event) {
        LOGD(TAG, "RefreshActivityTypesEvent received");
        loadDataBySwipe();
    }
}
