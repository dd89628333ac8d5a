/*
 * Shows one user's diet statistics as a line chart for the selected period. sendRequest first
 * loads the available diet log types when none is chosen yet. It then picks a default type through
 * ChartDietDialogFragment and loads that type's logs between mDateFrom and mDateTo. The reply is
 * cached in mDietLogs, and refreshChart turns each DietLogs group into its own dataset on a
 * shared, date-sorted x axis, with an average limit line per group. mCurrentLogType drives the
 * colors, the unit conversion and the label formatters.
 */
package com.nornetia.ui.statistics.diet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.DataLog;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.nutrition.DietType;
import com.nornetia.model.statistic.DietLogType;
import com.nornetia.model.statistic.DietLogTypesList;
import com.nornetia.model.statistic.DietLogs;
import com.nornetia.model.statistic.DietLogsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.chart.ChartActivity;
import com.nornetia.ui.chart.EntryData;
import com.nornetia.ui.chart.YEntriesVals;
import com.nornetia.ui.chart.label.DateChartLabelFormatter;
import com.nornetia.ui.chart.label.EnergyChartLabelFormatter;
import com.nornetia.ui.chart.label.NoChartLabelFormatter;
import com.nornetia.ui.chart.label.WeightChartLabelFormatter;
import com.nornetia.ui.dialog.ChartDialogFragment;
import com.nornetia.ui.dialog.ChartDietDialogFragment;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DietChartActivity extends ChartActivity {

  private static final String TAG = LogUtils.makeLogTag(DietChartActivity.class);

  /**
   * Stays null until a type is picked; sendRequest uses that to decide between fetching types and
   * fetching logs.
   */
  protected DietLogType mCurrentLogType;

  /**
   * Replaced on each successful log fetch; refreshChart always draws from this field, not from a
   * parameter.
   */
  protected DietLogsList mDietLogs;
  /**
   * Kept so the filter bottom sheet can offer the same types that were fetched.
   */
  private DietLogTypesList mDietLogTypesList;

  /**
   * The color arrays are indexed by dataset position in getCurrentColor; the macronutrient array
   * lists carbohydrates, fats, then proteins.
   */
  private final int[] mEnergyColorsResId = {
      R.color.chart_dataset_energy_1
  };
  private final int[] mFatsColorsResId = {
      R.color.chart_dataset_fats_1
  };
  private final int[] mCarbsColorsResId = {
      R.color.chart_dataset_carbohydrates_1
  };
  private final int[] mProtsColorsResId = {
      R.color.chart_dataset_proteins_1
  };
  private final int[] mMacronutrimentsColorsResId = {
      R.color.chart_dataset_carbohydrates_1,
      R.color.chart_dataset_fats_1,
      R.color.chart_dataset_proteins_1
  };

  public static Bundle createBundle(final long userId) {
    // Only the user id is added, through the base helper.
    Bundle b = ChartActivity.createBundle(new Bundle(), userId);

    return b;
  }

  public static Intent newInstance(final Bundle bundle) {
    // Built on the application instance rather than a caller context, with the bundle copied in as
    // extras.
    Intent intent = new Intent(MyApplication.getInstance(), DietChartActivity.class);
    intent.putExtras(bundle);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.main_menu_item_stats));
    setSubtitle(getString(R.string.stats_diet_title));

    runSetupViewHandler();
  }

  @Override
  protected void setupView() {
    getLogs(); // dataset
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RefreshUnitsEvent event) {
    LogUtils.LOGD(DietChartActivity.TAG, "RefreshUnitsEvent received:");
    getLogs(); // dataset
  }

  @Override
  protected void showBottomSheet() {

    // The stored filter preference is only passed when the chart belongs to the logged-in user;
    // for anyone else null is passed, so no saved choice applies.
    final BottomSheetDialogFragment dialog = new ChartDietDialogFragment.Builder(this)
        .setTitle(getString(R.string.filters))
        .setItems(mUserId == User.getLoggedUser().id ?
            MyApplication.getInstance().getDataHolder().getCurrentUserDietTypeStats() :
            null,
            mDietLogTypesList)
        .create();

    // Held weakly, so this reference alone does not keep the dialog from being collected.
    mCurrentChartBottomSheetDialog = new WeakReference<>(dialog);
  }

  @Override
  protected void saveCurrentTypeImpacted(final ChartDialogFragment.Item item) {
    // The item's mId carries the DietLogType itself; only its id is persisted, and only for the
    // logged-in user.
    mCurrentLogType = (DietLogType) item.mId;
    if (mUserId == User.getLoggedUser().id) {
      MyApplication.getInstance().getDataHolder().setCurrentUserDietTypeStats(mCurrentLogType.id);
    }
  }

  @Override
  protected void sendRequest() {
    // Both branches overwrite mNetworkPendingGetRequest, so any earlier request is cancelled first
    // to keep one pending get at a time.
    cancelPendingGetRequest();

    // disable items menu
    updateShareItemMenu(false);
    updateSettingsItemMenu(false);

    // The first load has no type yet, so it fetches the types, and getLogTypesResult then chains
    // into the logs request.
    if (mCurrentLogType != null) {
      sendRequestToGetLogs(mUserId);
    } else {
      sendRequestToGetLogTypes(mUserId);
    }
  }

  private void sendRequestToGetLogTypes(final long userId) {
    // The returned handle is kept so cancelPendingGetRequest can stop it.
    mNetworkPendingGetRequest = getWebServicesModule()
        .provideRestApiStats()
        .getDietLogTypes(new RestApiStats.OnGetDietLogTypesListener() {

          @Override
          public void onResult(DietLogTypesList dietLogTypesList) {
            LogUtils.LOGD(DietChartActivity.TAG, "Successful to getDietLogTypes()");
            getLogTypesResult(userId, dietLogTypesList);
          }

          @Override
          public void onFailure(GenericException ex) {
            LogUtils.LOGE(DietChartActivity.TAG, "Failed to getDietLogTypes() " + ex.toString(), ex);
            // mCurrentLogType is still null after a failure, so the next sendRequest asks for the
            // types again.
            mDefaultView.adviseDataTreatment(false);
          }
        }, userId);
  }

  private void getLogTypesResult(final long userId, final DietLogTypesList dietLogTypesList) {

    mDietLogTypesList = dietLogTypesList;

    // get default filter
    // apply filter on graph
    ChartDialogFragment.Item itemSelected = ChartDietDialogFragment.setItems(
        mUserId == User.getLoggedUser().id ?
            MyApplication.getInstance().getDataHolder().getCurrentUserDietTypeStats() : null,
        dietLogTypesList, null, this);

    // The period spinner and type button are enabled only when a type exists; otherwise the
    // no-data view is shown.
    if (itemSelected != null) {
      mStatPeriodsSpinner.setEnabled(true);
      setStatTypeButtonEnable(true);

      refreshTypeTitleTextView(itemSelected.mName);
      mCurrentLogType = (DietLogType) itemSelected.mId;
      sendRequestToGetLogs(mUserId);
    } else {
      setStatTypeButtonEnable(false);
      showNoDataAvailable();
    }
  }

  /**
   * Draws from mDietLogs, which the callback sets before calling this method.
   */
  protected void getDietResult(final long userId, final DietLogsList dietLogsList) {
    refreshChart(); // draw data
  }

  protected void sendRequestToGetLogs(final long userId) {
    mNetworkPendingGetRequest = getWebServicesModule()
        .provideRestApiStats()
        .getDietLogsList(
            new RestApiStats.OnGetDietLogsListListener() {

              @Override
              public void onResult(DietLogsList dietLogsList) {
                LogUtils.LOGD(DietChartActivity.TAG, "Successful to getDietLogsList() #" + userId);
                // Stored before getDietResult because refreshChart reads the field.
                mDietLogs = dietLogsList;
                getDietResult(userId, dietLogsList);
              }

              @Override
              public void onFailure(GenericException ex) {
                LogUtils.LOGE(DietChartActivity.TAG,
                    "Failed to getDietLogsList() #" + userId + " " + ex.toString(), ex);
                mDefaultView.adviseDataTreatment(false);
              }
            }, userId, mCurrentLogType, TimeUnits.dateTimeToDateServer(mDateFrom),
            TimeUnits.dateTimeToDateServer(mDateTo));
  }

  /**
   * Redraws from the cached mDietLogs without a new network request, after clearing the chart, its
   * zoom and its legends.
   */
  @Override
  protected void getLogs(ArrayList<ChartDialogFragment.Item> items) {
    mChartView.clear();
    mChartView.fitScreen();

    removeLegends();

    refreshChart();
  }

  @Override
  protected int getCurrentColor(final int pos) {
    // pos is the dataset position; types outside the five listed return -1.
    switch (mCurrentLogType.id) {
      case ENERGY:
        return ContextCompat.getColor(this, mEnergyColorsResId[pos]);
      case PROTEINS:
        return ContextCompat.getColor(this, mProtsColorsResId[pos]);
      case FATS:
        return ContextCompat.getColor(this, mFatsColorsResId[pos]);
      case CARBOHYDRATES:
        return ContextCompat.getColor(this, mCarbsColorsResId[pos]);
      case MACRONUTRIENTS:
        return ContextCompat.getColor(this, mMacronutrimentsColorsResId[pos]);
      default:
        break;
    }
    return -1;
  }

  @Override
  protected int getCurrentLimitColor(final int pos) {
    // Limit lines reuse their dataset's color.
    return getCurrentColor(pos);
  }

  @Override
  protected Drawable getCurrentBackgroundColor(final int pos) {
    return UIUtils.getLineGraphGradientDrawableFromColor(getCurrentColor(pos));
  }

  /**
   * Collects every log date into one sorted axis, then builds one dataset and one average line per
   * group; it ends in either a drawn chart or the no-data view.
   */
  private void refreshChart() {
    try {
      // Old average lines are removed first, so lines from an earlier type or period do not stay
      // on the chart.
      removeLimits();

      boolean hasData = false;

      if (mDietLogs != null && mDietLogs.items != null && mDietLogs.items.size() > 0) {

        ArrayList<Long> xVals = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();

        for (DietLogs dietLogs : mDietLogs.items) {
          if (dietLogs.items != null && dietLogs.items.size() > 0) {
            for (DataLog dataLog : dietLogs.items) {
              final DateTime logDateTime = TimeUnits.dateServerToDateTime(dataLog.date);
              // Dates are deduplicated, so groups that log on the same day share one x position.
              if (!xVals.contains(logDateTime.getMillis())) {
                xVals.add(logDateTime.getMillis());
              }
              hasData = true;
            }
          }
        }

        if (hasData) {

          LogUtils.LOGD(TAG, "Refresh new chart...");

          // Sorting makes the list index chronological. For example, group A on day 3 and day 1
          // and group B on day 2 give [d1, d2, d3], so B's entry lands at index 1.
          Collections.sort(xVals, Long::compareTo);

          for (Long xVal : xVals) {
            final String formatted =
                TimeUnits.dateTimeToString(new DateTime(xVal), false, false, false, true);
            dates.add(formatted);
          }

          // xVals is non-empty here, so index 0 is the earliest date.
          refreshPeriodElementsView(new DateTime(xVals.get(0)));

          YEntriesVals yEntriesVals = new YEntriesVals();
          for (DietLogs dietLogs : mDietLogs.items) {

            ArrayList<Float> annotations = new ArrayList<>();

            // A series is created for every group, including empty ones, which then get no dataset
            // and no limit line.
            int index1 = yEntriesVals.create();

            if (dietLogs.items != null && dietLogs.items.size() > 0) {
              for (DataLog dataLog : dietLogs.items) {

                // The x position is the date's index in the sorted list, matching the label at the
                // same index in dates.
                int index2 =
                    xVals.indexOf(TimeUnits.dateServerToDateTime(dataLog.date).getMillis());

                float value;
                // Energy goes through EnergyUnits and the nutrient types through WeightUnits, in
                // step with setValueFormatter; any other type plots 0.
                switch (mCurrentLogType.id) {
                  case ENERGY:
                    value = EnergyUnits.toFloat(dataLog.value);
                    break;
                  case PROTEINS:
                  case FATS:
                  case CARBOHYDRATES:
                  case MACRONUTRIENTS:
                    value = WeightUnits.toFloat(dataLog.value, true, true);
                    break;
                  default:
                    value = 0;
                }

                yEntriesVals.addEntry(index1, value, index2,
                    new EntryData(dataLog.info, TimeUnits.dateToLocalDate(dataLog.date)));

                annotations.add(value);
              }

              // add limit line
              if (dietLogs.items.size() > 0) {

                // The limit line is the group's mean. For example, 2000, 1800 and 2200 sum to
                // 6000, divided by 3 gives 2000.
                float capacity = 0;
                for (Float annotation : annotations) {
                  capacity += annotation;
                }

                // The enclosing check keeps the divisor above zero.
                capacity /= dietLogs.items.size();

                addLimit(index1, capacity, formatLimitLabel(mCurrentLogType.id, capacity));
              }

              dataSets.add(addLineDataSet(index1, yEntriesVals.getEntries(index1), dietLogs.name,
                  dietLogs.user));
            }
          }

          mChartView.getXAxis()
              .setValueFormatter(new DateChartLabelFormatter(dates));

          LineData data = new LineData(dataSets);

          setData(data);

          // Passing the entry count scrolls to the right end, so the latest dates show first.
          mChartView.moveViewToX(data.getEntryCount()); // from right to left

          setValueFormatter(mCurrentLogType.id);

          refreshChartDrawCubicCircles(true);

          // enable items menu
          updateShareItemMenu(true);

          mDefaultView.adviseDataTreatment(true);
        }
      }

      // Also reached when mDietLogs is null or every group is empty.
      if (!hasData) {
        showNoDataAvailable();
      }
    } catch (Exception ex) {
      // Any exception while building the chart is logged, reported and shown as a failed load
      // instead of being thrown on.
      LogUtils.LOGE(TAG, "refreshChart() failed: ", ex);
      CrashlyticsUtils.log(TAG, ex);
      mDefaultView.adviseDataTreatment(false);
    }
  }

  /**
   * The left axis formatter follows the same type split as the value conversion in refreshChart.
   */
  private void setValueFormatter(final DietType type) {
    switch (type) {
      case ENERGY:
          mChartView.getAxisLeft().setValueFormatter(new EnergyChartLabelFormatter());
        break;
      case PROTEINS:
      case FATS:
      case CARBOHYDRATES:
      case MACRONUTRIENTS:
        mChartView.getAxisLeft().setValueFormatter(new WeightChartLabelFormatter(true, true));
        break;
      default:
        mChartView.getAxisLeft().setValueFormatter(new NoChartLabelFormatter(0));
    }
  }

  /**
   * Uses the same formatters as the axis, so an average's label reads like the axis values.
   */
  private String formatLimitLabel(final DietType type, float capacity) {
    String label = null;
    switch (type) {
      case ENERGY:
        label = new EnergyChartLabelFormatter().getFormattedValue(capacity);
        break;
      case PROTEINS:
      case FATS:
      case CARBOHYDRATES:
      case MACRONUTRIENTS:
        label = new WeightChartLabelFormatter(true, true).getFormattedValue(capacity);
        break;
      default:
        label = new NoChartLabelFormatter(0).getFormattedValue(capacity);
    }
    return label;
  }

  @Override
  protected boolean isShareItemMenuEnable() {
    // Sharing is always allowed; whether the menu item is active at a given moment is set through
    // updateShareItemMenu.
    return true;
  }

  @Override
  protected void openSettingsMenu() {

  }
}
