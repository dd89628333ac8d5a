/*
 * Shows a pickable list of WOD timer type definitions and reports the user's choice on the event
 * bus. createBundle and newInstance set the arguments that onViewCreated reads back: the timer
 * type int becomes the current type, which the adapter receives and which sets the scroll
 * position, while the training part id is only read again when a choice is posted. sendRequest
 * fills the list from WodTimerTypesDefList rather than from a URL, and a RefreshWodTimerTypesEvent
 * reloads it through loadDataList.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.model.training.WodTimerTypeDef;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.adapter.ItemWodTimerTypeAdapter;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.RefreshWodTimerTypesEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WodTimerTypeEditorFragment extends BaseListFragment<WodTimerTypeDef> implements ItemWodTimerTypeAdapter.ItemWodTimerTypeListener {

    private static final String TAG = LogUtils.makeLogTag(WodTimerTypeEditorFragment.class);

    public static final String NAME = WodTimerTypeEditorFragment.class.getSimpleName();

    public static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    public static final String BUNDLE_KEY_TIMER_TYPE = "timer_type";

    private WodTimerType mCurrentTimerType;
    private ItemWodTimerTypeAdapter mItemWodTimerTypeAdapter;

    public WodTimerTypeEditorFragment() {
    }

    /**
     * The timer type travels as an int and is turned back into a WodTimerType by
     * WodTimerType.fromInteger, so it must be a value that method accepts.
     */
    public static Bundle createBundle(String trainingPartId, int displayType) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        bundle.putInt(BUNDLE_KEY_TIMER_TYPE, displayType);
        return bundle;
    }

    public static WodTimerTypeEditorFragment newInstance(Bundle bundle) {
        WodTimerTypeEditorFragment fragment = new WodTimerTypeEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isSwipeEnable() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // args is used without a null check, so the fragment has to be built through newInstance
        // with a bundle from createBundle.
        mCurrentTimerType = WodTimerType.fromInteger(args.getInt(BUNDLE_KEY_TIMER_TYPE));
        // This fragment is passed as the adapter's listener, so taps on a row come back through
        // select.
        mItemWodTimerTypeAdapter = new ItemWodTimerTypeAdapter(mUniqueId, getContext(), mCurrentTimerType, mDataList, this);
        setupList();
        ((PagingRecyclerView) mListView).setAdapter(mItemWodTimerTypeAdapter);
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // The adapter's listeners are dropped before the view is torn down, so it stops calling
        // back into a fragment whose view no longer exists.
        mItemWodTimerTypeAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemWodTimerTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed(boolean isHardBackButton) {
        // When the current type is NOTHING, going back also posts a CloseActivitiesEvent naming
        // GenericActivity. The return value is still the base class's result.
        if (mCurrentTimerType == WodTimerType.NOTHING) {
            EventBus.getDefault().post(new CloseActivitiesEvent(GenericActivity.NAME));
        }
        return super.onBackPressed(isHardBackButton);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWodTimerTypesEvent event) {
        loadDataList();
    }

    @Override
    public void select(WodTimerType timerType) {
        // Picking the type that is already current does nothing and keeps the screen open. Any
        // other type posts an EditWodTimerTypeEvent carrying the training part id from the
        // arguments, then leaves the screen.
        if (mCurrentTimerType != timerType) {
            Bundle args = getArguments();
            EventBus.getDefault().post(new EditWodTimerTypeEvent(args.getString(WodTimerTypeEditorFragment.BUNDLE_KEY_TRAINING_PART_ID), timerType));
            exit();
        }
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters) {
        // url, searchQuery and urlParameters are ignored. When the definitions are found, they go
        // to treatResponse with a null first argument, and the list scrolls so that the current
        // type's index sits at the top with offset 0. When none are found, the error is logged and
        // the load-failure state is shown.
        WodTimerTypesDefList wodTimerTypesDefList = WodTimerTypesDefList.get();
        if (wodTimerTypesDefList != null) {
            treatResponse(null, wodTimerTypesDefList.toDataList());
            mListView.scrollToPositionWithOffset(wodTimerTypesDefList.getWodTimerTypeIndex(mCurrentTimerType), 0);
        } else {
            LogUtils.LOGE(TAG, "Failed to get WOD timer types from local file");
            showLoadingDataFailed();
        }
    }
}
