/*
 * Shows the favourite exercises returned by the browse API as one page of the exercise browser,
 * built on BaseBrowseExercisesListFragment. The first load starts once the view exists. Later
 * reloads come from filter-change events, or from a per-exercise refresh that can instead drop a
 * single row. Each request sends URL parameters built from seven exercise filter groups, and its
 * result or error reaches the base class only while the fragment is added. With no results, the
 * empty-state button opens the filter sheet for the first checked group, or posts a
 * MoveBrowseExplorerToPageEvent for page 0.
 */
package com.nornetia.ui.exercise;

import android.os.Bundle;
import android.view.View;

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
import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;
import com.nornetia.ui.event.MoveBrowseExplorerToPageEvent;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrowseExercisesListByFavoriteFragment extends BaseBrowseExercisesListFragment {
  private static final String TAG = LogUtils.makeLogTag(BrowseExercisesListByFavoriteFragment.class);

  /**
   * Android recreates fragments through a public no-argument constructor, so setup data travels
   * through newInstance rather than constructor parameters.
   */
  public BrowseExercisesListByFavoriteFragment() {
  }

  public static BaseBrowseExercisesListFragment newInstance(final int position,
                                                            final ExercisesContext exercisesContext) {
    // A fresh instance goes to the base factory, which attaches the position and exercise context
    // in the same way as for the mine and recent lists.
    return newInstance(new BrowseExercisesListByFavoriteFragment(), position, exercisesContext);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The first load is deferred until super.onViewCreated has built the base view, and uses the
    // delayed variant rather than loadDataList.
    loadDataListWithDelay();
  }

  @Subscribe
  @Override
  public void onEvent(OnFilterItemsChangedEvent event) {
    super.onEvent(event);

    // The base handling runs first. After that, a reload happens for every filter type except the
    // three exercise-profile ones (equipments, primary muscles, secondary muscles), which leave
    // this list unchanged.
    if (event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS
            && event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES
            && event.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES) {
      loadDataList();
    }
  }

  /**
   * The filter parameters are rebuilt from seven new filter-item objects each time a request is
   * sent. Their order is muscle, equipment, type, level, tension, mental preparation, movement, so
   * each request uses whatever filter state those objects report at that moment.
   */
  @Override
  protected void sendRequest(final String url, final String searchQuery,
                             List<UrlParameter> urlParameterList) {
    // The pending request is kept in a field so the base fragment can track it; the searchQuery and
    // urlParameterList arguments are ignored here.
    mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse()
            .getFavoriteExercisesList(
                    new RestApiBrowse.OnGetExercisesListListener() {
                      @Override
                      public void onResult(Pagination pagination, ExercisesList exercisesList) {
                        // The network answer can arrive after the fragment has left its activity.
                        // In that case isAdded() is false, and the page is neither logged nor
                        // handed to the base class.
                        if (isAdded()) {
                          LogUtils.LOGD(TAG, "Successful to getExercisesList()");

                          treatResponse(pagination, exercisesList);
                        }
                      }

                      @Override
                      public void onFailure(GenericException exception) {
                        if (isAdded()) {
                          LogUtils.LOGE(TAG, "Failed to getExercisesList() " + exception.toString(), exception);

                          showLoadingDataFailed(exception);
                        }
                      }
                    }, url, FilterItemsBuilder.getUrlParameters(
                            new ExerciseMuscleFilterItems(),
                            new ExerciseEquipmentFilterItems(),
                            new TypeFilterItems(),
                            new LevelFilterItems(),
                            new TensionTypeFilterItems(),
                            new MentalPreparationTypeFilterItems(),
                            new MovementFilterItems()
                    ),
                    null // Pas de sort
            );
  }

  /**
   * With a position and isFavorite false, the row leaves the adapter without any new request. With
   * a position and isFavorite true, nothing happens at all.
   */
  @Override
  protected void onEventRefreshExercise(int exercisePosition, boolean isFavorite) {
    // Sans position, on recharge toute la liste
    if (exercisePosition != -1) {
      if (!isFavorite) {
        mItemBrowseExerciseAdapter.removeData(exercisePosition);
        // Example: unfavouriting the only remaining row, at position 0, empties the adapter, and
        // refreshIfNoDataAvailable is then called to handle that empty list.
        refreshIfNoDataAvailable();
      }
    } else {
      loadDataList();
    }
  }

  @Override
  protected String getNoResultTitle() {
    return getString(R.string.browse_exercise_by_favorite_no_result_title);
  }

  @Override
  protected String getNoResultSubTitle() {
    // Unlike the mine and recent lists, this subtitle does not change with the checked filters.
    return getString(R.string.browse_exercise_by_favorite_no_result_subtitle);
  }

  @Override
  protected View.OnClickListener getNoDataAvailableActionListener() {
    // Branch order sets the priority: equipment beats muscle, which beats the five other groups.
    // So with equipment and level both checked, the equipment sheet opens.
    return v -> {
      // Taps are ignored while mMultiClicksFilter reports clicks as disabled.
      if (mMultiClicksFilter.isClickEnable()) {
        if (new ExerciseEquipmentFilterItems().isAtLeastOneItemIsChecked()) {
          showEquipmentFilters();
        } else if (new ExerciseMuscleFilterItems().isAtLeastOneItemIsChecked()) {
          showMuscleFilters();
        } else if (new MovementFilterItems().isAtLeastOneItemIsChecked() ||
                       new LevelFilterItems().isAtLeastOneItemIsChecked() ||
                       new TensionTypeFilterItems().isAtLeastOneItemIsChecked() ||
                       new MentalPreparationTypeFilterItems().isAtLeastOneItemIsChecked() ||
                       new TypeFilterItems().isAtLeastOneItemIsChecked()) {
          showOtherFilters();
        } else {
          // On navigue sur la page de recherche clic sur la 1ere page du viewpager (page de recherche)
          EventBus.getDefault().post(new MoveBrowseExplorerToPageEvent(0));
        }
      }
    };
  }

  @Override
  protected String getNoDataAvailableActionTitle() {
    // This checks the same seven groups as the click listener. The search title therefore appears
    // exactly when a tap would take the listener's last branch.
    if (new MovementFilterItems().isAtLeastOneItemIsChecked() ||
            new TensionTypeFilterItems().isAtLeastOneItemIsChecked() ||
            new MentalPreparationTypeFilterItems().isAtLeastOneItemIsChecked() ||
            new LevelFilterItems().isAtLeastOneItemIsChecked() ||
            new ExerciseMuscleFilterItems().isAtLeastOneItemIsChecked() ||
            new ExerciseEquipmentFilterItems().isAtLeastOneItemIsChecked() ||
            new TypeFilterItems().isAtLeastOneItemIsChecked()) {
      return getString(R.string.browse_adjust_filter);
    } else {
      return getString(R.string.search);
    }
  }

}
