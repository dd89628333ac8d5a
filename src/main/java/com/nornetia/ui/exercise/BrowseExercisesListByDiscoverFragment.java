/*
 * Shows the unrestricted exercise catalogue narrowed by the current filter selections, loaded once
 * after a delay when the view is created. Filter changes reload the list, except changes to the
 * equipment and primary or secondary muscle profile filters. The first time the list is
 * positioned, a one-time tip about video thumbnails is shown. An empty result offers a button that
 * opens whichever filter panel is most likely narrowing the list.
 */
package com.nornetia.ui.exercise;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.exercise.ExerciseEquipmentFilterItems;
import com.nornetia.model.exercise.ExerciseMuscleFilterItems;
import com.nornetia.model.exercise.ExercisesContext;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.LevelFilterItems;
import com.nornetia.model.exercise.MentalPreparationTypeFilterItems;
import com.nornetia.model.exercise.MovementFilterItems;
import com.nornetia.model.exercise.TensionTypeFilterItems;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

public class BrowseExercisesListByDiscoverFragment extends BaseBrowseExercisesListFragment {

    private static final String TAG = makeLogTag(BrowseExercisesListByDiscoverFragment.class);

    public static BaseBrowseExercisesListFragment newInstance(int sectionNumber, ExercisesContext ctx) {
        return newInstance(new BrowseExercisesListByDiscoverFragment(), sectionNumber, ctx);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        loadDataListWithDelay();
    }

    @Subscribe
    @Override
    public void onEvent(OnFilterItemsChangedEvent event) {
        // The base handler runs first. The list is then reloaded only for filter types other than
        // the three profile ones.
        super.onEvent(event);

        // Keep the same list for "Muscles" and "Equipments" items
        if (event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS
                && event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES
                && event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES) {
            loadDataList();
        }
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The searchQuery and parameters arguments are not used. Query parameters are built from
        // newly created instances of all seven filter item sets, and the last argument is passed
        // as null.
        mNetworkPendingGetRequest = getWebServicesModule()
                .provideRestApiBrowse()
                .getExercisesList(new RestApiBrowse.OnGetExercisesListListener() {
                            @Override
                            public void onResult(Pagination pagination, ExercisesList exercisesList) {
                                // Callbacks after the fragment is detached are ignored, so no UI
                                // is touched without a host.
                                if (isAdded()) {
                                    LOGD(TAG, "Successful to getExercisesList()");
                                    treatResponse(pagination, exercisesList);
                                }
                            }

                            @Override
                            public void onFailure(GenericException ge) {
                                if (isAdded()) {
                                    LOGE(TAG,"Failed to getExercisesList() " + ge.toString(), ge);
                                    showLoadingDataFailed(ge);
                                }
                            }
                        }, url,
                        FilterItemsBuilder.getUrlParameters(new ExerciseMuscleFilterItems(), new ExerciseEquipmentFilterItems(),
                                new TypeFilterItems(), new LevelFilterItems(), new TensionTypeFilterItems(),
                                new MentalPreparationTypeFilterItems(), new MovementFilterItems()), null);
    }

    @Override
    protected void moveToSpecificPosition() {
        super.moveToSpecificPosition();

        // Show once a trick about the thumbnail of exercise's video
        if (MyApplication.getInstance().getDataHolder().isShowExerciseThumbnailVideo()) {
            MyApplication.getInstance().getDataHolder().setShowExerciseThumbnailVideo(false);
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            // Kept through a WeakReference, so this field alone does not keep the dialog alive.
            mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.browse_exercises_video_trick))
                    .setTitle(getString(R.string.trick))
                    .setPositiveButtonText(getString(R.string.i_understood))
                    .setCanceledOnTouchOutside(false)
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }).create());
        }
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.browse_filter_by_exercise_filters_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.browse_filter_by_exercise_filters_no_result_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // Priority order for the empty-state button: equipment filters if any equipment item is
        // checked, else muscle filters if any muscle item is checked, else the remaining filters.
        // For example, with both equipment and muscle items checked, the equipment panel opens.
        return v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                if (new ExerciseEquipmentFilterItems().isAtLeastOneItemIsChecked()) {
                    showEquipmentFilters();
                } else if (new ExerciseMuscleFilterItems().isAtLeastOneItemIsChecked()) {
                    showMuscleFilters();
                } else {
                    showOtherFilters();
                }
            }
        };
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        // Paired with the listener above as the empty-state button label.
        return getString(R.string.browse_adjust_filter);
    }

}
