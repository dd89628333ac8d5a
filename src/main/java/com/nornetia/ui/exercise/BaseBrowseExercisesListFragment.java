/*
 * Shows a paged, filterable list of exercise previews. When it has an exercises context, it also
 * lets the user add or replace exercises for a training part. newInstance stores the context as
 * marshalled bytes in the arguments; onViewCreated restores it, picks the adapter action from it
 * and fills the header's three filter summaries. Those summaries are rebuilt from fresh
 * filter-item objects whenever an OnFilterItemsChangedEvent arrives. The same EventBus brings
 * exercise refresh, selection, not-found and job results, which update single rows or reload the
 * whole list. Each page from the server passes through treatResponse, where every exercise is
 * consolidated against the context before the base class stores it.
 */
package com.nornetia.ui.exercise;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.exercise.ExerciseJob;
import com.nornetia.model.DataList;
import com.nornetia.model.exercise.ExerciseEquipmentFilterItems;
import com.nornetia.model.exercise.ExerciseMuscleFilterItems;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.LevelFilterItems;
import com.nornetia.model.exercise.MentalPreparationTypeFilterItems;
import com.nornetia.model.exercise.MovementFilterItems;
import com.nornetia.model.exercise.TensionTypeFilterItems;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FilterCategoriesList;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.user.User;
import com.nornetia.network.Pagination;
import com.nornetia.ui.adapter.ItemBrowseExerciseAdapter;
import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;
import com.nornetia.ui.dialog.PurchaseDialogFragment;
import com.nornetia.ui.dialog.StdFiltersBottomSheetDialogFragment;
import com.nornetia.ui.event.AddTrainingPartExercisesEvent;
import com.nornetia.ui.event.ExerciseNotFoundEvent;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.ui.event.RefreshExerciseEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.ReplaceTrainingPartExerciseEvent;
import com.nornetia.ui.event.SelectExerciseEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.ui.widget.list.stickyheader.HeaderListExerciseFiltersView;
import com.nornetia.ui.widget.youtube.PlayYoutubeVideoEvent;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base: the list loading comes from BaseListFragment, while this class reacts to the
 * adapter's add, replace, show and video callbacks. Subclasses can hook row refreshes through
 * onEventRefreshExercise.
 */
public abstract class BaseBrowseExercisesListFragment extends BaseListFragment<ExercisePreview> implements
        ItemBrowseExerciseAdapter.ItemBrowseExerciseListener {
    private static final String TAG = LogUtils.makeLogTag(BaseBrowseExercisesListFragment.class);

    /**
     * Restored from the arguments in onViewCreated. Null means plain browsing, which gives the
     * adapter the NONE action.
     */
    ExercisesContext mExerciseContext;
    ItemBrowseExerciseAdapter mItemBrowseExerciseAdapter;

    /**
     * Built with 600. It gates the header filter taps, the opening of an exercise and video
     * playback, so repeated clicks that come too quickly are dropped.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter(600);
    /**
     * Set only in getStaticHeaderView. The filter setters below check it for null, so a refresh
     * that runs before the header exists does nothing.
     */
    private HeaderListExerciseFiltersView mStaticHeader;

    /**
     * Fills the arguments of the fragment it is given rather than creating one, so callers pass an
     * instance of a concrete subclass. The context is stored as marshalled parcel bytes under
     * exercise_ctx, and only when it is non-null; onViewCreated checks for that key to tell
     * browsing mode apart.
     */
    static BaseBrowseExercisesListFragment newInstance(BaseBrowseExercisesListFragment fragment, int pageIndex, ExercisesContext ctx) {
        Bundle args = new Bundle();
        if (ctx != null) {
            args.putByteArray("exercise_ctx", ParcelableUtils.marshall(ctx));
        }
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // If the key is absent, mExerciseContext stays null. Otherwise the unmarshalled parcel
        // data is wrapped in a new ExercisesContext.
        if (args.containsKey("exercise_ctx")) {
            mExerciseContext = new ExercisesContext(ParcelableUtils.unmarshall(args.getByteArray("exercise_ctx"), ExercisesContext.CREATOR));
        }

        // How the action is chosen: no context gives NONE. A context whose isToReplace() is true
        // gives REPLACE. Otherwise, multiSelection outside search mode gives ADD_MULTIPLE, and
        // every other case gives ADD. For example, a multi-selection context opened in search mode
        // still gets ADD.
        mItemBrowseExerciseAdapter = new ItemBrowseExerciseAdapter(mUniqueId, MyApplication.getInstance().getApplicationContext(), mDataList, this, mExerciseContext != null ? mExerciseContext.isToReplace() ? ItemBrowseExerciseAdapter.Action.REPLACE
                : mExerciseContext.multiSelection && !mIsSearchMode ? ItemBrowseExerciseAdapter.Action.ADD_MULTIPLE : ItemBrowseExerciseAdapter.Action.ADD
                : ItemBrowseExerciseAdapter.Action.NONE);
        // In search mode the list gets bottom padding equal to the bottom bar height plus 8 dp; in
        // other modes it gets none. The last flag passed is the inverse of search mode.
        setupList(new DividerItemDecoration(getContext()), 1, mIsSearchMode
                ? (int) getResources().getDimension(R.dimen.bottom_bar_buttons_height) + UIUtils.getDpAsPixels(8) : 0,
                true, !mIsSearchMode);
        ((PagingRecyclerView) mListView).setAdapter(mItemBrowseExerciseAdapter);
        // Fills the three header summaries from the stored filter state. If the header has not
        // been created yet, the null checks in the setters turn these calls into no-ops.
        refreshExerciseType();
        refreshImpactedMuscles();
        refreshEquipments();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter's listeners before the base class tears down the view.
        mItemBrowseExerciseAdapter.removeListeners();
        super.onDestroyView();
    }

    /**
     * Each of the header setters below forwards to mStaticHeader only when the header exists.
     */
    private void setMusclesFilterCount(int itemsCheckedCount){
        if (mStaticHeader!=null){
            mStaticHeader.setMusclesCount(itemsCheckedCount);
        }
    }

    private void setMusclesFilterSubTitle(String subTitle){
        if (mStaticHeader!=null){
            mStaticHeader.setMusclesSubTitle(subTitle);
        }
    }

    private void setEquipmentsFilterCount(int itemsCheckedCount){
        if (mStaticHeader!=null){
            mStaticHeader.setEquipmentsCount(itemsCheckedCount);
        }
    }

    private void setEquipmentsFilterSubTitle(String subTitle){
        if (mStaticHeader!=null){
            mStaticHeader.setEquipmentsSubTitle(subTitle);
        }
    }

    private void setOthersFilterSubTitle(String subTitle){
        if (mStaticHeader!=null){
            mStaticHeader.setExerciseTypeSubTitle(subTitle);
        }
    }

    private void setOthersFilterCount(int count){
        if (mStaticHeader!=null){
            mStaticHeader.setExerciseTypeCount(count);
        }
    }

    /**
     * Overrides the base handler without calling it. Runs on the posting thread.
     */
    @Override
    @Subscribe
    public void onEvent(OnFilterItemsChangedEvent event) {
        LogUtils.LOGD(TAG, "OnFilterItemsChangedEvent received:");

        // Changes to the profile equipment filter or to the primary or secondary muscle filters
        // are ignored here. Any other filter type stops scrolling, cancels a pending get request
        // and redraws all three header summaries.
        if (event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS
                && event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES
                && event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES){
            mListView.stopScroll();
            cancelPendingGetRequest();
            refreshExerciseType();
            refreshImpactedMuscles();
            refreshEquipments();
        }
    }

    /**
     * Runs on the main thread. It acts only when the logged user is freemium after the change: it
     * then redraws the equipment summary and reloads the list. For other account types nothing
     * changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        User user = User.getLoggedUser();
        if (user.isFreemium(false)){
            refreshEquipments();
            loadDataList();
        }
    }

    /**
     * The subtitle comes from the type filter's text. The count, however, is the number of the
     * four other filter groups (movement, mental preparation, tension type, level) that have at
     * least one checked item, so it ranges from 0 to 4. For example, a checked level and a checked
     * movement give 2. The type filter itself never adds to the count.
     */
    private void refreshExerciseType() {
        setOthersFilterSubTitle(new TypeFilterItems().toString());
        int filtersCount = new MovementFilterItems().isAtLeastOneItemIsChecked() ? 1 : 0;
        filtersCount += new MentalPreparationTypeFilterItems().isAtLeastOneItemIsChecked() ? 1 : 0;
        filtersCount += new TensionTypeFilterItems().isAtLeastOneItemIsChecked() ? 1 : 0;
        filtersCount += new LevelFilterItems().isAtLeastOneItemIsChecked() ? 1 : 0;
        setOthersFilterCount(filtersCount);
    }

    /**
     * Builds one filter object for the text and another for the checked count. New objects are
     * created on each call instead of keeping one in a field.
     */
    private void refreshImpactedMuscles() {
        setMusclesFilterSubTitle(new ExerciseMuscleFilterItems().toString());
        setMusclesFilterCount(new ExerciseMuscleFilterItems().getItemsCheckedCount());
    }

    /**
     * Same pattern as the muscle summary, using the equipment filter items.
     */
    private void refreshEquipments() {
        setEquipmentsFilterSubTitle(new ExerciseEquipmentFilterItems().toString());
        setEquipmentsFilterCount(new ExerciseEquipmentFilterItems().getItemsCheckedCount());
    }

    /**
     * Creates the header and keeps it in mStaticHeader so the refresh methods can update it. Each
     * of its three click listeners passes through mMultiClicksFilter before it opens a filter
     * sheet.
     */
    @Override
    protected View getStaticHeaderView() {
        mStaticHeader = new HeaderListExerciseFiltersView(getContext());
        mStaticHeader.setOnMusclesClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                showMuscleFilters();
            }
        });
        mStaticHeader.setOnEquipmentsClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                showEquipmentFilters();
            }
        });
        mStaticHeader.setOnExerciseTypeClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                showOtherFilters();
            }
        });
        return mStaticHeader;
    }

    /**
     * Opens the extended filter sheet of the equipment type. Unlike showOtherFilters, no listener
     * is attached here. Protected, so subclasses may override it.
     */
    protected void showEquipmentFilters(){
        new ExtendFiltersBottomSheetDialogFragment.Builder(getActivity()).setType(ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_BY_EQUIPMENTS).create();
    };

    /**
     * Opens the extended filter sheet of the muscle type, again without a listener.
     */
    protected void showMuscleFilters(){
        new ExtendFiltersBottomSheetDialogFragment.Builder(getActivity()).setType(ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_BY_MUSCLES).create();
    };


    /**
     * Opens the standard sheet with the categories from createFilterItems, with reset turned off.
     * Every reported item change posts OnFilterItemsChangedEvent, and the handler above turns that
     * into refreshed header summaries.
     */
    protected void showOtherFilters(){
        new StdFiltersBottomSheetDialogFragment.Builder(getActivity())
                .setItems(createFilterItems())
                .setResetEnable(false)
                .setOnActionDialogSelectedListener(new StdFiltersBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onItemsChanged(ArrayList<Filter> items) {
                        EventBus.getDefault().post(new OnFilterItemsChangedEvent());
                    }

                    @Override
                    public void onReset() {

                    }
                })
                .create();
    };

    /**
     * Builds five categories in a fixed order: type, level, movement, tension type and mental
     * preparation. The change callback of each category ends in onItemsChanged.
     */
    private FilterCategoriesList createFilterItems(){
        FilterCategoriesList filtersCat = new FilterCategoriesList();
        FilterCategory filter = new TypeFilterItems().build(items -> {
            ArrayList<String> checkedItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                FilterItem item = items.get(i);

                if (item.isChecked) {
                    checkedItems.add(item.id);
                }
            }
            onItemsChanged();
        });
        filtersCat.add(filter);
        filtersCat.add(new LevelFilterItems().build(items -> onItemsChanged()));
        filtersCat.add(new MovementFilterItems().build(items -> onItemsChanged()));
        filtersCat.add(new TensionTypeFilterItems().build(items -> onItemsChanged()));
        filtersCat.add(new MentalPreparationTypeFilterItems().build(items -> onItemsChanged()));
        return filtersCat;
    }

    /**
     * A single place that posts the filter-changed event for every category callback.
     */
    private void onItemsChanged() {
        EventBus.getDefault().post(new OnFilterItemsChangedEvent());
    }

    /**
     * Redraws every row. This is used after a premium gate deselects an item, because the row
     * position is not known there.
     */
    @Override
    protected void notifyAdapter() {
        mItemBrowseExerciseAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the posting thread and ignores events that carry this fragment's own unique id. For
     * other events it finds the row with the matching exercise id by a linear scan and passes that
     * index to onEventRefreshExercise, or -1 when no row matches.
     */
    @Subscribe
    public void onEvent(RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received");

        if (mUniqueId != event.mUniqueId) {
            int index = -1;
            for (int i = 0, len = mItemBrowseExerciseAdapter.getData().size(); i < len; i++) {
                ExercisePreview exercise = (ExercisePreview) mItemBrowseExerciseAdapter.getData().get(i);
                if (event.mExerciseId == exercise.id) {
                    index = i;
                    break;
                }
            }

            onEventRefreshExercise(index, event.mIsFavorite);
        }
    }

    /**
     * Removes the first row whose id matches; when none matches, nothing changes. The break also
     * keeps the loop, whose length was cached at the start, from reading past the shortened list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseNotFoundEvent event) {
        LogUtils.LOGD(TAG, "ExerciseNotFoundEvent received:");

        for (int i = 0, len = mItemBrowseExerciseAdapter.getData().size(); i < len; i++) {
            ExercisePreview exercise = (ExercisePreview) mItemBrowseExerciseAdapter.getData().get(i);
            if (exercise.id == event.mId) {
                removeProgramFromList(i);
                break;
            }
        }
    }

    /**
     * Successful create, refresh and delete jobs all reload the list the same way a swipe does;
     * failed jobs change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.CreateExerciseEvent event) {
        LogUtils.LOGD(TAG, "CreateExerciseEvent received:");

        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.RefreshExerciseEvent event) {
        LogUtils.LOGD(TAG, "RefreshExerciseEvent received:");

        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExerciseJob.DeleteExerciseEvent event) {
        LogUtils.LOGD(TAG, "DeleteExerciseEvent received:");

        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    /**
     * For selections posted by other fragments, it updates the shared context and the selected
     * flag of the matching row, and redraws only that row. The padding update below runs for every
     * event, including those this fragment posts itself from addExercise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectExerciseEvent event) {
        LogUtils.LOGD(TAG, "SelectExerciseEvent received:");

        if (event.mUniqueId != mUniqueId) {
            if (mExerciseContext != null) {
                mExerciseContext.refreshExercise(event.mExercise);
            }

            for (int i = 0, len = mItemBrowseExerciseAdapter.getData().size(); i < len; i++) {
                ExercisePreview exercise = (ExercisePreview) mItemBrowseExerciseAdapter.getData().get(i);
                if (event.mExercise.id == exercise.id) {
                    exercise.setSelected(event.mExercise.isSelected());
                    mItemBrowseExerciseAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        // In multi-selection mode the bottom padding follows the pending count. With one or more
        // new exercises it reserves the bottom bar height plus 8 dp; with none it sets 0.
        if (mExerciseContext != null && mExerciseContext.multiSelection) {
            ((RecyclerView) mListView).setPadding(((RecyclerView) mListView).getPaddingLeft(),
                    ((RecyclerView) mListView).getPaddingTop(),
                    ((RecyclerView) mListView).getPaddingRight(),
                    mExerciseContext.getNbNewExercises() > 0
                            ? (int) getResources().getDimension(R.dimen.bottom_bar_buttons_height) + UIUtils.getDpAsPixels(8) : 0);
        }
    }

    /**
     * Consolidation runs before the base class stores the page, so the rows it adds have already
     * passed through consolidateExercise.
     */
    @Override
    protected void treatResponse(Pagination pagination, DataList dataList) {
        consolidateDataWithExercisesContext((ExercisesList) dataList);
        super.treatResponse(pagination, dataList);
    }

    private void consolidateDataWithExercisesContext(ExercisesList exercisesList) {
        // A null context, a null list or a null item array skips consolidation, but the page is
        // still passed on.
        if (mExerciseContext != null && exercisesList != null && exercisesList.items != null) {
            for (ExercisePreview exercise : exercisesList.items) {
                mExerciseContext.consolidateExercise(exercise);
            }
        }
    }

    /**
     * Removes the adapter row, then lets the base class check for a list with no data through
     * refreshIfNoDataAvailable.
     */
    private void removeProgramFromList(int position) {
        mItemBrowseExerciseAdapter.removeData(position);
        refreshIfNoDataAvailable();
    }

    /**
     * A hook with an empty default. Subclasses in this package may override it to update the row
     * at itemIndex, which is -1 when the exercise is not in the list.
     */
    void onEventRefreshExercise(int itemIndex, boolean isFavorite){}

    /**
     * Items that HelpUtils reports as not fully accessible open the purchase dialog and are
     * deselected. Otherwise the context takes the exercise, and a replace event carries the whole
     * context.
     */
    @Override
    public void replaceExercise(ExercisePreview exercise) {
        if (!HelpUtils.isFullAccessItem(null, exercise.isPremium)) {
            unlockContent(exercise);
            exercise.setSelected(false);
            notifyAdapter();
        } else {
            mExerciseContext.refreshExercise(exercise);
            EventBus.getDefault().post(new ReplaceTrainingPartExerciseEvent(mExerciseContext));
        }
    }

    /**
     * Uses the same premium gate as replaceExercise. In single selection the context is posted
     * straight away as an add event. In multi-selection it posts SelectExerciseEvent with this
     * fragment's id instead; its own handler then skips the row update but still adjusts the
     * padding. In search mode the fragment exits after one pick.
     */
    @Override
    public void addExercise(ExercisePreview exercise) {
        if (!HelpUtils.isFullAccessItem(null, exercise.isPremium)) {
            unlockContent(exercise);
            exercise.setSelected(false);
            notifyAdapter();
        } else {
            mExerciseContext.refreshExercise(exercise);
            if (!mExerciseContext.multiSelection) {
                EventBus.getDefault().post(new AddTrainingPartExercisesEvent(mExerciseContext));
            } else {
                EventBus.getDefault().post(new SelectExerciseEvent(mUniqueId, exercise));
                if (mIsSearchMode) {
                    exit();
                }
            }
        }
    }

    /**
     * The dialog is kept in mCurrentDialogFragment through a WeakReference. Only the subscription
     * button acts: it opens the premium screen bottom-to-top, with -1 passed to createBundle. The
     * in-app and cancel buttons do nothing.
     */
    private void unlockContent(ExercisePreview exercise) {
        PurchaseDialogFragment.Builder builder = new PurchaseDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.unlock_exercise))
                .setDescription(exercise.name)
                .setType(PurchaseDialogFragment.Type.EXERCISE, null, exercise.isPremium)
                .setOnActionDialogSelectedListener(new PurchaseDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onSubscriptionClick() {
                        UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM,
                                PremiumFragment.createBundle(-1L)));
                    }

                    @Override
                    public void onInAppClick() {

                    }

                    @Override
                    public void onCancelClick() {

                    }
                })
                .create());
    }

    /**
     * Opens the exercise screen with the exercise, the context (which may be null) and the ids of
     * the checked type filter items.
     */
    @Override
    public void showExercise(ExercisePreview exercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EXERCISE,
                    ExerciseForm.createBundle(exercise, mExerciseContext, new TypeFilterItems().getItemIdChecked())));
        }
    }

    /**
     * Posts a video request tagged with the activity's unique id rather than this fragment's
     * mUniqueId.
     */
    @Override
    public void playExerciseVideo(ExercisePreview exercise) {
        if (mMultiClicksFilter.isClickEnable()) {
            EventBus.getDefault().post(new PlayYoutubeVideoEvent(getUniqueIdFromActivity(), exercise));
        }
    }

    /**
     * Always enables swipe reloading. This is the same loadDataBySwipe path used after create,
     * refresh and delete jobs.
     */
    @Override
    protected boolean isSwipeEnable() {
        return true;
    }
}
