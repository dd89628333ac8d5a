/*
 * Base for paged lists of foods tied to a meal, configured from arguments written by createBundle
 * and read in onViewCreated. A tap opens the food form in GenericActivity, while a long tap on a
 * food the user owns asks for confirmation and queues a delete job when the network is up.
 * EventBus subscriptions keep the list in sync: unit changes reload, food refreshes from other
 * screens locate the row and pass its index to the onEventRefreshFood hook, and delete results or
 * not-found events remove the row. A finished meal refresh closes the screen.
 */
package com.nornetia.ui.food;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.BaseModel;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.ui.adapter.ItemFoodAdapter;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.FoodNotFoundEvent;
import com.nornetia.ui.event.RefreshFoodEvent;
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

public abstract class BaseBrowseFoodsListFragment extends BaseListFragment<BaseModel> {

    public static final String NAME = "BaseBrowseFoodsListFragment";
    static final String TAG = LogUtils.makeLogTag(BaseBrowseFoodsListFragment.class);
    /**
     * Throttles item clicks so rapid taps do not open the food form several times.
     */
    final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * -1 when the arguments carry no meal id.
     */
    long mMealId;
    MealType mMealType;
    String mMealDate;
    ItemFoodAdapter mItemFoodAdapter;
    long mFoodId;

    /**
     * The meal type key is written only when a type is given, so onViewCreated leaves mMealType
     * null otherwise; everything else goes to the base createBundle with includeRequest.
     */
    static Bundle createBundle(int nextPage, String mMealDate, long mMealId, MealType mMealType,
            boolean includeRequest) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_index", nextPage);
        bundle.putString("meal_date", mMealDate);
        bundle.putLong("data_id", mMealId);
        if (mMealType != null) {
            bundle.putInt("meal_type", mMealType.getValue());
        }

        return createBundle(bundle, includeRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prepare bundles
        Bundle bundle = getArguments();
        // Defaults: id -1 and an empty date when the keys are absent.
        mMealId = bundle.getLong("data_id", -1);
        mMealDate = bundle.getString("meal_date", "");
        if (bundle.containsKey("meal_type")) {
            mMealType = MealType.fromInteger(bundle.getInt("meal_type"));
        }

        // The adapter must exist before it is attached to the list below; subclasses in this
        // package can override createAdapter.
        mItemFoodAdapter = createAdapter();

        // Configure list fragment
        setupList(new DividerItemDecoration(getContext()), 0, 0, true, !mIsSearchMode);

        // Setup adapter
        ((PagingRecyclerView) mListView).setAdapter(mItemFoodAdapter);

        // Set on item click listener
        ((PagingRecyclerView) mListView).setOnItemClickListener((position, longClick) -> {
            // Checking model object
            if (mItemFoodAdapter.getData().size() > position && position >= 0) {
                // Only FoodPreview rows can be owned; any other BaseModel row counts as not mine.
                boolean isMine =
                        mItemFoodAdapter.getData().get(position) instanceof FoodPreview ?
                                ((FoodPreview) mItemFoodAdapter.getData().get(position)).isMine() :
                                false;

                // A long tap deletes only an owned food; every other tap, including a long tap on
                // someone else's food, opens the details.
                if (longClick && isMine) {
                    deleteFood((FoodPreview) mItemFoodAdapter.getData().get(position), position);
                } else {
                    onItemClick(position);
                }
            }
        }, true);
    }

    @Override
    public void onDestroyView() {

        // Adapter listeners are removed before the base class tears down the view.
        mItemFoodAdapter.removeListeners();

        super.onDestroyView();
    }

    ItemFoodAdapter createAdapter() {
        return new ItemFoodAdapter(mUniqueId, getContext(), mDataList, -1, false, false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        // A change of units reloads the list through the same path as a swipe refresh.
        loadDataBySwipe();
    }

    /**
     * Without a threadMode this runs on the posting thread. It reacts only to events from another
     * screen, after their job has finished; the index is -1 when the food is not in the list.
     */
    @Subscribe
    public void onEvent(RefreshFoodEvent event) {
        LogUtils.LOGD(TAG, "RefreshFoodEvent received");
        if (mUniqueId != event.mUniqueId && !event.mInProgress) {
            int index = -1;
            for (int i = 0, size = mItemFoodAdapter.getData().size(); i < size; i++) {
                if (mItemFoodAdapter.getData().get(i) instanceof FoodPreview) {
                    FoodPreview foodPreview = (FoodPreview) mItemFoodAdapter.getData().get(i);
                    if (event.mFoodId == foodPreview.id) {
                        index = i;
                        break;
                    }
                }
            }

            onEventRefreshFood(index, event.mIsfavorite, event.mIsOnlyFavoriteChanged);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodNotFoundEvent event) {
        LogUtils.LOGD(TAG, "FoodNotFoundEvent received");
        // Removes the row locally; no network request is made.
        deleteFood(event.mId, false);
    }

    /**
     * Removes only the first row whose id matches; the empty-list check runs even when no row
     * matched.
     */
    private void deleteFood(long foodId, boolean refreshData) {
        int size = mItemFoodAdapter.getData().size();
        for (int i = 0; i < size; i++) {
            if (mItemFoodAdapter.getData().get(i) instanceof FoodPreview) {
                FoodPreview food = (FoodPreview) mItemFoodAdapter.getData().get(i);

                if (foodId == food.id) {
                    mItemFoodAdapter.removeData(i);
                    break;
                }
            }
        }

        refreshIfNoDataAvailable();
    }

    /**
     * Hook for subclasses; the index may be -1, and the default does nothing.
     */
    void onEventRefreshFood(int index, boolean mIsfavorite, boolean mIsOnlyFavoriteChanged) {
        // Override me
    }

    @SuppressWarnings("ConstantConditions")
    private void deleteFood(FoodPreview food, int position) {
        // Prepare dialog fragment
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // The dialog is held weakly in mCurrentDialogFragment; only the positive button starts the
        // deletion.
        mCurrentDialogFragment = new WeakReference<>(
                builder.setContent(getString(R.string.delete_food_confirmation))
                        .setPositiveButtonText(getString(R.string.delete))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(
                                new AlertDialogFragment.OnActionDialogSelectedListener() {

                                    @Override
                                    public void onPositiveClick() {
                                        deleteFood(food.id);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                }).create());
    }

    /**
     * The job is queued only when connectivity is available; otherwise an error is shown and the
     * row stays.
     */
    private void deleteFood(long id) {
        // Verify if network is connected
        if (NetworkUtils.isConnectivityAvailable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.deleteFood(id));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.DeleteFoodEvent event) {
        LogUtils.LOGD(TAG, "DeleteFoodEvent received:");

        // If the job was successful
        if (event.mIsSuccessful) {

            // Success removes the row by id; failure reloads the whole list so it matches the
            // server again.
            deleteFood(event.mFoodId, false);
        } else {

            // Reload data
            loadDataList();
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void notifyAdapter() {
        mItemFoodAdapter.notifyDataSetChanged();
    }

    /**
     * Casts the row to FoodPreview, so the position must point at a food row.
     */
    void onItemClick(int position) {
        // If is not click enable
        if (!mMultiClicksFilter.isClickEnable()) {
            // Then exit
            return;
        }

        // Open food details fragment
        UIUtils.startActivityFade(this, GenericActivity
                .newInstance(GenericActivity.GenericType.FOOD, FoodForm
                        .createBundle((FoodPreview) mItemFoodAdapter.getData().get(position),
                                mMealDate, mMealType, true, mMealId)));
    }

    /**
     * Runs on the posting thread and closes the screen once the meal refresh is no longer in
     * progress.
     */
    @Subscribe
    public void onEvent(RefreshMealEvent event) {
        LogUtils.LOGD(TAG, "RefreshMealEvent received:");

        // If the job is finished
        if (!event.mInProgress) {

            exit();
        }
    }
}
