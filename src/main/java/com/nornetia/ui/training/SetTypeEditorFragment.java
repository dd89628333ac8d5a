/*
 * Lists set type definitions loaded from a local source and lets the user pick the type for one
 * set of an exercise. onViewCreated reads the current type from the arguments, builds the adapter
 * around it and the shared data list, then loads; sendRequest fills the list and scrolls to the
 * current type. Picking a different type posts an EditSetTypeEvent built from the identifiers
 * stored by createBundle and closes the fragment, while picking the current type does nothing. A
 * RefreshSetTypesEvent reloads the list.
 */
package com.nornetia.ui.training;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SetTypeDef;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.adapter.ItemSetTypeAdapter;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.ui.event.RefreshSetTypesEvent;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetTypeEditorFragment extends BaseListFragment<SetTypeDef>
        implements ItemSetTypeAdapter.ItemSetTypeListener {

    /**
     * Tag
     */
    private static final String TAG = LogUtils.makeLogTag(SetTypeEditorFragment.class);

    /**
     * Name of the fragment
     */
    public static final String NAME = "SetTypeEditorFragment";

    /**
     * Argument keys shared by createBundle and the reads in onViewCreated, sendRequest and select;
     * the exercise id instead uses the literal "exercise_id" both when written and when read.
     */
    public static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    public static final String BUNDLE_KEY_SET_TYPE = "set_type";
    public static final String BUNDLE_KEY_SET_POSITION = "set_position";
    public static final String BUNDLE_KEY_WITH_DROP_SET = "with_drop_set";
    public static final String BUNDLE_KEY_ITEM_LIST_POSITION = "item_list_position";

    private ItemSetTypeAdapter mItemSetTypeAdapter;
    /**
     * The type the set had when the editor opened; it is passed to the adapter, scrolled to after
     * loading, and compared against in select.
     */
    private SetType mCurrentSetType;

    public static Bundle createBundle(String trainingPartId, long exerciseId, int setPosition,
                                      int itemListPosition, boolean withDropSet, int setType) {
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        arguments.putInt(BUNDLE_KEY_SET_TYPE, setType);
        arguments.putLong("exercise_id", exerciseId);
        arguments.putInt(BUNDLE_KEY_SET_POSITION, setPosition);
        arguments.putInt(BUNDLE_KEY_ITEM_LIST_POSITION, itemListPosition);
        arguments.putBoolean(BUNDLE_KEY_WITH_DROP_SET, withDropSet);
        return arguments;
    }

    public static SetTypeEditorFragment newInstance(Bundle arguments) {
        SetTypeEditorFragment fragment = new SetTypeEditorFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the adapter is built and before loadDataList, since both the adapter
        // and sendRequest use it.
        mCurrentSetType = SetType.fromInteger(getArguments().getInt(BUNDLE_KEY_SET_TYPE));
        mItemSetTypeAdapter = new ItemSetTypeAdapter(
                mUniqueId, getContext(), mCurrentSetType, mDataList, this);
        setupList();
        RecyclerView.Adapter recyclerViewAdapter = mItemSetTypeAdapter;
        ((PagingRecyclerView) mListView).setAdapter(recyclerViewAdapter);
        // Loading comes after the adapter is attached, because notifyAdapter dereferences
        // mItemSetTypeAdapter when the data arrive.
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected boolean isSwipeEnable() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // The adapter's listeners are removed before the view is torn down, while
        // mItemSetTypeAdapter is still set.
        mItemSetTypeAdapter.removeListeners();
        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        mItemSetTypeAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshSetTypesEvent event) {
        loadDataList();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> params) {
        // Set types come from a local source rather than the network, so url, searchQuery and params
        // are ignored.
        SetTypesDefList setTypesDefList = SetTypesDefList.get();
        if (setTypesDefList != null) {
            // The drop-set flag from the arguments decides which definitions toDataList includes,
            // and treatResponse is given null as its first argument because no network response
            // exists.
            treatResponse(null, setTypesDefList.toDataList(
                    getArguments().getBoolean(BUNDLE_KEY_WITH_DROP_SET)));
            // Places the current type's row at the top of the list, with an offset of 0.
            mListView.scrollToPositionWithOffset(
                    setTypesDefList.getSetTypeIndex(mCurrentSetType), 0);
        } else {
            // A null source is logged and shown as a loading failure instead of an empty list.
            LogUtils.LOGE(TAG, "Failed to get set types from local file");
            showLoadingDataFailed();
        }
    }

    @Override
    public void select(SetType selectedSetType) {
        // Selecting the type already in use neither posts an event nor closes the screen, so the
        // user stays on the list.
        if (mCurrentSetType != selectedSetType) {
            Bundle args = getArguments();
            // The event carries the training part id, exercise id, set position and item list
            // position from the arguments, so the receiver can find the exact set to change;
            // exit() follows the post.
            EventBus.getDefault().post(new EditSetTypeEvent(
                    args.getString(BUNDLE_KEY_TRAINING_PART_ID),
                    args.getLong("exercise_id"),
                    args.getInt(BUNDLE_KEY_SET_POSITION),
                    args.getInt(BUNDLE_KEY_ITEM_LIST_POSITION),
                    selectedSetType));
            exit();
        }
    }

    /**
     * The set type picked for one set of an exercise in a training part.
     */
    public static class EditSetTypeEvent extends BaseEvent {
        /**
         * Fields are public and final and are set once in the constructor, so receivers read the
         * event without changing it.
         */
        public final String mTrainingPartId;
        public final long mExerciseId;
        public final int mSetPosition;
        public final int mItemListPosition;
        public final SetType mSetType;

        public EditSetTypeEvent(String trainingPartId, long exerciseId, int setPosition,
                int itemListPosition, SetType setType) {
            mTrainingPartId = trainingPartId;
            mExerciseId = exerciseId;
            mSetPosition = setPosition;
            mItemListPosition = itemListPosition;
            mSetType = setType;
        }
    }
}
