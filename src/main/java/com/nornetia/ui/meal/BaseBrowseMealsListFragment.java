/*
 * Shows meal previews in a paging list and keeps that list in step with meal events from the event
 * bus. It reads the meal date, meal id, meal type and selection flag from its arguments when the
 * view is created. Tapping a meal opens it in a generic activity. When no meal type was given, a
 * long press asks for confirmation and then queues a background delete job. That job's
 * DeleteMealEvent removes the matching row on success or reloads the list on failure. Subclasses
 * supply the network request and may replace the adapter and the selection behaviour.
 */
package com.nornetia.ui.meal;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.ui.adapter.ItemMealAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.MealNotFoundEvent;
import com.nornetia.ui.event.RefreshMealEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base {@link BaseListFragment} listing meals
 * A meal is shown with {@link MealForm}
 */
public abstract class BaseBrowseMealsListFragment extends BaseListFragment<MealPreview> implements ItemMealAdapter.ItemMealListener {

    static final  String TAG = LogUtils.makeLogTag(BaseBrowseMealsListFragment.class);
    public static final String NAME = "BaseBrowseMealsListFragment";

    boolean         mWithMealSelection;
    MealType        mMealType;
    String          mMealDate;
    /**
     * Meal id taken from the arguments, -1 when the key is absent; RefreshMealEvent handling also
     * treats -1 as "no specific meal".
     */
    long            mMealId;
    private ItemMealAdapter mItemMealAdapter;
    private final MultiClicksFilter         mMultiClicksFilter = new MultiClicksFilter();

    /**
     * The meal_type key is written only for a non-null type, so onViewCreated can tell "no type"
     * apart by checking whether the key is present.
     */
    static Bundle createBundle(int position, String mealDate, long mealId, MealType mealType, boolean fromSearch, final boolean withMealSelection) {
        Bundle args = new Bundle();
        args.putInt("page_index", position);
        args.putString("meal_date", mealDate);
        args.putLong("meal_id", mealId);
        args.putBoolean("meal_selection", withMealSelection);
        if (mealType != null) {
            args.putInt("meal_type", mealType.getValue());
        }
        return createBundle(args, fromSearch);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        // Without this check a missing key would read as 0 and be passed to fromInteger instead of
        // leaving the type null.
        if (b.containsKey("meal_type")) {
            mMealType = MealType.fromInteger(b.getInt("meal_type"));
        }
        mMealDate = b.getString("meal_date", "");
        mMealId = b.getLong("meal_id", -1L);
        mWithMealSelection = b.getBoolean("meal_selection", false);

        mItemMealAdapter = createItemAdapter();
        setupList(new DividerItemDecoration(getContext()), 0, 0, true, !mIsSearchMode);
        ((PagingRecyclerView) mListView).setAdapter(mItemMealAdapter);
        // Long-press deletion is wired up only when no meal type was passed in.
        if (mMealType == null) {
            ((PagingRecyclerView) mListView).setOnItemClickListener((position, isLongClick) -> {
                // Positions outside the current data are ignored, and short clicks do nothing in
                // this listener.
                if(mItemMealAdapter.getData().size() > position && position >= 0 && isLongClick) {
                    deleteMeal(mItemMealAdapter.getData().get(position), position);
                }
            }, true);
        }
    }

    @Override
    public void onDestroyView() {
        // Adapter listeners are removed before the base class tears the view down.
        mItemMealAdapter.removeListeners();
        super.onDestroyView();
    }

    ItemMealAdapter createItemAdapter() {
        // Base adapter without the meal id; both subclasses override this to also pass mMealId.
        return new ItemMealAdapter(mUniqueId, getContext(), mWithMealSelection,  mDataList, this);
    }

    @Override
    protected void notifyAdapter() {
        mItemMealAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    public void showMeal(MealPreview meal) {
        // The click filter decides whether this tap may launch the screen.
        if (mMultiClicksFilter.isClickEnable()) {
            // The meal id is forwarded only when the tapped meal is the one given in the
            // arguments: with mMealId 42, tapping meal 42 passes 42, while tapping meal 7 passes
            // -1.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(
                GenericActivity.GenericType.MEAL,
                MealForm.createBundle(meal, meal.id != mMealId ? -1L : mMealId, mMealDate, mMealType, true)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        // A units change reloads through the same path as a swipe refresh.
        loadDataBySwipe();
    }

    @Subscribe
    public void onEvent(RefreshMealEvent event) {
        LogUtils.LOGD(TAG, "RefreshMealEvent received");
        // Events posted by this same fragment (same unique id) and events still in progress are
        // ignored. An event with an id reloads only if that meal is currently listed; an id of -1
        // always reloads.
        if (mUniqueId != event.mUniqueId && !event.mInProgress){
            if (event.mMealId != -1L) {
                for(int i = 0, max = mItemMealAdapter.getData().size(); i < max; i++) {
                    MealPreview meal = mItemMealAdapter.getData().get(i);
                    if (event.mMealId == meal.id) {
                        refreshMealsList();
                        break;
                    }
                }
            } else {
                refreshMealsList();
            }
        }
    }

    void refreshMealsList() {
        loadDataList();
    }

    @Subscribe
    public void onEvent(MealNotFoundEvent event) {
        LogUtils.LOGD(TAG, "MealNotFoundEvent received");
        // The meal is only pruned from the list; nothing is reloaded from the server.
        deleteMeal(event.mId, false);
    }

    /**
     * Removes the first row whose id matches, if any, and then lets the base class refresh when
     * the list has become empty.
     */
    private void deleteMeal(long mealId, boolean canBeRefresh) {
        for(int i = 0, max = mItemMealAdapter.getData().size(); i < max; i++) {
            MealPreview meal = mItemMealAdapter.getData().get(i);
            if (mealId == meal.id) {
                mItemMealAdapter.removeData(i);
                break;
            }
        }
        refreshIfNoDataAvailable();
    }

    @Override
    public void selectMeal(MealPreview meal, boolean addMeal) {
        // Subclasses handle meal selection
    }

    /**
     * The dialog is kept only through a weak reference. Confirming queues the delete, but the row
     * stays visible until DeleteMealEvent arrives.
     */
    private void deleteMeal(final MealPreview meal, final int position){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.delete_meal_confirmation))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setNegativeButtonText(getString(R.string.no))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteMeal(meal.id);
                    }

                    @Override
                    public void onNegativeClick() {
                        //Do nothing
                    }

                    @Override
                    public void onCancelClick() {
                        //Do nothing
                    }
                }).create());
    }

    private void deleteMeal(long id) {
        // When offline, an error message is shown and no job is queued.
        if (NetworkUtils.isConnectivityAvailable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(MealJob.deleteMeal(id));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.DeleteMealEvent event) {
        LogUtils.LOGD(TAG, "DeleteMealEvent received:");
        // On success the deleted row is pruned locally; on failure the whole list is reloaded.
        if (event.mIsSuccessful) {
            deleteMeal(event.mMealId, false);
        } else {
            loadDataList();
        }
    }
}
