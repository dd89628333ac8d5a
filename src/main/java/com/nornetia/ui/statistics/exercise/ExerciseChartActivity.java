/*
 * Shows a line chart of one exercise's logged values for one user over a date range. onCreate
 * reads the exercise from the launch bundle, and the base class's setup path then reaches getLogs.
 * sendRequest fetches an ExerciseLogsList for mUserId and the exercise id between mDateFrom and
 * mDateTo, and each response is stored in mExerciseLogs. refreshChart then draws one line per log
 * group that passes the bottom-sheet filter (mCurrentItem), on a shared sorted date axis, with one
 * average limit line per group. A units change reruns getLogs, which redraws from the stored logs
 * when filter items can be built from them and otherwise defers to the base class.
 */
package com.nornetia.ui.statistics.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.DataLog;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.statistic.ExerciseLogs;
import com.nornetia.model.statistic.ExerciseLogsList;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.chart.ChartActivity;
import com.nornetia.ui.chart.EntryData;
import com.nornetia.ui.chart.YEntriesVals;
import com.nornetia.ui.chart.label.DateChartLabelFormatter;
import com.nornetia.ui.chart.label.DurationChartLabelFormatter;
import com.nornetia.ui.chart.label.NoChartLabelFormatter;
import com.nornetia.ui.chart.label.WeightChartLabelFormatter;
import com.nornetia.ui.dialog.ChartDialogFragment;
import com.nornetia.ui.dialog.ChartExerciseDialogFragment;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class ExerciseChartActivity extends ChartActivity {

    private static final String TAG = LogUtils.makeLogTag(ExerciseChartActivity.class);

    /**
     * Key for the marshalled ExercisePreview. createBundle writes it and onCreate reads it back,
     * so both must use the same key.
     */
    private static final String BUNDLE_KEY_EXERCISE = "exercise";

    private ExercisePreview.ExerciseType mExerciseType;

    protected String mExerciseName;

    private long mExerciseId;

    /**
     * Name of the filter item last picked in the bottom sheet. It is null until a pick is made,
     * and setItems receives it to mark which item is selected.
     */
    private String mCurrentItem;

    /**
     * Last list received from the server, null until the first successful response. getLogs,
     * showBottomSheet and refreshChart all read this shared state.
     */
    protected ExerciseLogsList mExerciseLogs;

    /**
     * Stores the exercise as bytes through ParcelableUtils, then lets ChartActivity.createBundle
     * add the user id. Pass the result to newInstance.
     */
    public static Bundle createBundle(long userId, ExercisePreview exercise) {
        Bundle args = new Bundle();
        args.putByteArray(BUNDLE_KEY_EXERCISE, ParcelableUtils.marshall(exercise));

        return ChartActivity.createBundle(args, userId);
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), ExerciseChartActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Expects extras built by createBundle. These fields must be set before
        // runSetupViewHandler, because the chart path it starts reads mExerciseType and
        // mExerciseId.
        ExercisePreview exercise = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_EXERCISE), ExercisePreview.CREATOR);

        mExerciseName = exercise.name;
        mExerciseType = exercise.getExerciseType();
        mExerciseId = exercise.id;

        setTitle(mExerciseName);
        setSubtitle(getString(R.string.historic));

        runSetupViewHandler();
    }

    @Override
    protected void setupView() {
        getLogs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");

        getLogs();
    }

    @Override
    protected void showBottomSheet() {
        ChartExerciseDialogFragment.Builder builder = new ChartExerciseDialogFragment.Builder(this);
        // The dialog is held only through a WeakReference, so this activity does not keep it
        // alive.
        mCurrentChartBottomSheetDialog = new WeakReference<>(builder
                .setTitle(getString(R.string.filters))
                .setItems(mCurrentItem, mExerciseLogs)
                .create());
    }

    @Override
    protected void saveCurrentTypeImpacted(ChartDialogFragment.Item selectedItem) {
        // Only the item name is kept. The selection is restored on the next setItems call by
        // matching this name.
        mCurrentItem = selectedItem.mName;
    }

    @Override
    protected void sendRequest() {
        // Cancels any request still in flight so a stale response cannot overwrite newer logs.
        // Sharing stays disabled until refreshChart actually draws a chart.
        cancelPendingGetRequest();
        updateShareItemMenu(false);
        updateSettingsItemMenu(true);
        sendRequestToGetExerciseLogs(mUserId);
    }

    @Override
    protected void openSettingsMenu() {
        UIUtils.startActivityBottomToTop(this, SettingsActivity.newInstance(SettingsActivity.createBundle(SettingsActivity.Preference.TRAINING_CONFIDENTIALITY)));
    }

    @Override
    protected void getLogs() {
        ArrayList<ChartDialogFragment.Item> selectionItems = new ArrayList<ChartDialogFragment.Item>();
        // With no stored logs the list stays empty, so control falls back to the base class's
        // getLogs instead of redrawing.
        if (mExerciseLogs != null) {
            ChartExerciseDialogFragment.setItems(mCurrentItem, mExerciseLogs, selectionItems, this);
        }

        if (selectionItems.size() > 0) {
            getLogs(selectionItems);
        } else {
            super.getLogs();
        }
    }

    protected void sendRequestToGetExerciseLogs(final long userId) {
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiStats().getExerciseLogsList(new RestApiStats.OnGetExerciseLogsListListener() {
            @Override
            public void onResult(ExerciseLogsList result) {
                LogUtils.LOGD(TAG, "Successful to getExerciseLogsList()");
                getExerciseLogsResult(userId, result);
            }

            @Override
            public void onFailure(GenericException error) {
                LogUtils.LOGE(TAG, "Failed to getExerciseLogsList() " + error.toString(), error);
                // On failure nothing is drawn, and the default view is told that data treatment
                // failed.
                mDefaultView.adviseDataTreatment(false);
            }
        }, userId, mExerciseId, TimeUnits.dateTimeToDateServer(mDateFrom), TimeUnits.dateTimeToDateServer(mDateTo));
    }

    protected void getExerciseLogsResult(final long userId, ExerciseLogsList exerciseLogs) {
        mExerciseLogs = exerciseLogs;
        mStatPeriodsSpinner.setEnabled(true);
        // Stat-type buttons are enabled only when there is more than one log group. For example, 2
        // groups enable them and 1 group disables them.
        setStatTypeButtonEnable(mExerciseLogs.size() > 1, mExerciseLogs.size() > 1);
        ArrayList<ChartDialogFragment.Item> selectionItems = new ArrayList<ChartDialogFragment.Item>();
        // setItems fills selectionItems from the new logs and the current pick. Its return value
        // becomes the type title, and the same items then filter the chart.
        refreshTypeTitleTextView(ChartExerciseDialogFragment.setItems(mCurrentItem, mExerciseLogs, selectionItems, this));
        refreshChart(selectionItems);
    }

    @Override
    protected void getLogs(ArrayList<ChartDialogFragment.Item> selectionItems) {
        // Clears the chart and resets zoom and legends before redrawing, so lines of groups that
        // were just deselected do not remain.
        mChartView.clear();
        mChartView.fitScreen();
        removeLegends();
        refreshChart(selectionItems);
    }

    /**
     * Decides whether a log group is drawn. A null list shows every group. Otherwise a group is
     * shown when its name is empty or matches a selected item ignoring case, and when no item is
     * selected at all, every group is shown. Example: with A selected and B not, a group named "b"
     * is hidden, while "a" and an unnamed group are shown.
     */
    private boolean isLogEnable(ExerciseLogs exerciseLogs, ArrayList<ChartDialogFragment.Item> items) {
        if (items == null) {
            return true;
        }
        boolean oneItemEnable = false;
        for (ChartDialogFragment.Item item : items) {
            oneItemEnable |= item.mIsSelected;

            if (item.mIsSelected) {
                if (TextUtils.isEmpty(exerciseLogs.name)
                        || exerciseLogs.name.equalsIgnoreCase(item.mName)) {
                    return true;
                }
            }
        }

        return !oneItemEnable;
    }

    private void refreshChart(ArrayList<ChartDialogFragment.Item> items) {
        try {
            boolean result = false;

            // Old average lines are removed first so they do not pile up across redraws.
            removeLimits();

            if (mExerciseLogs != null && mExerciseLogs.size() > 0) {
                ArrayList<Long> xValues = new ArrayList<>();
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                ArrayList<String> xLabels = new ArrayList<>();

                // Get enable log
                for (ExerciseLogs exerciseLog : mExerciseLogs) {
                    if (!isLogEnable(exerciseLog, items)) {
                        continue;
                    }

                    if (exerciseLog.items == null || exerciseLog.items.size() <= 0) {
                        continue;
                    }

                    for (DataLog dataLog : exerciseLog.items) {
                        DateTime dateLogTime = TimeUnits.dateServerToDateTime(dataLog.date);
                        // Duplicates are skipped so two groups logged on the same day share one x
                        // slot.
                        if (!xValues.contains(dateLogTime.getMillis())) {
                            xValues.add(dateLogTime.getMillis());
                        }

                        result = true;
                    }
                }

                if (result) {
                    LogUtils.LOGD(TAG, "Refresh new chart...");

                    // Sort
                    Collections.sort(xValues, (Long o1, Long o2) -> o1.compareTo(o2));

                    // Create xLabels
                    for (Long dateValue : xValues) {
                        xLabels.add(TimeUnits.dateTimeToString(new DateTime(dateValue), false, false, false, true));
                    }

                    // Refresh dates period
                    refreshPeriodElementsView(new DateTime(xValues.get(0)));

                    YEntriesVals chartYEntriesVals = new YEntriesVals();

                    for (ExerciseLogs exerciseLog : mExerciseLogs) {
                        if (!isLogEnable(exerciseLog, items)) {
                            continue;
                        }

                        // The y slot is created before the empty check, so a group with no items
                        // still takes an index but gets no dataset.
                        int yIndex = chartYEntriesVals.create();

                        if (exerciseLog.items == null || exerciseLog.items.size() <= 0) {
                            continue;
                        }

                        // Get data of line dataSet
                        float total = 0;
                        for (DataLog dataLog : exerciseLog.items) {
                            DateTime dateLogTime = TimeUnits.dateServerToDateTime(dataLog.date);

                            // Get x position
                            int x = xValues.indexOf(dateLogTime.getMillis());

                            float value = WeightUnits.toFloat(dataLog.value, false, true);
                            EntryData entryData = new EntryData(dataLog.info, TimeUnits.dateToLocalDate(dataLog.date));

                            // Add entry
                            chartYEntriesVals.addEntry(yIndex, value, x, entryData);

                            total += value;
                        }

                        // Add average Y entries value for limit
                        float avg = 0;
                        // For values 10, 20 and 30, total is 60 and avg is 20. That limit is
                        // labelled with the same type-based formatter as the axis. Empty groups
                        // were already skipped above, so the division never sees zero.
                        if (exerciseLog.items.size() > 0) {
                            avg = total / exerciseLog.items.size();
                            addLimit(yIndex, avg, formatLimitLabel(mExerciseType, avg));
                        }
                        
                        // Add data to set
                        dataSets.add(addLineDataSet(yIndex, chartYEntriesVals.getEntries(yIndex), exerciseLog.name, exerciseLog.user));
                    }

                    // Line data
                    mChartView.getXAxis().setValueFormatter(new DateChartLabelFormatter(xLabels));
                    LineData lineData = new LineData(dataSets);

                    // Show chart
                    setData(lineData);
                    mChartView.moveViewToX(lineData.getEntryCount());

                    // Uses the same type-to-formatter mapping as formatLimitLabel, so axis labels
                    // and limit labels agree.
                    setValueFormatter(mExerciseType);

                    refreshChartDrawCubicCircles(true);

                    updateShareItemMenu(true);

                    mDefaultView.adviseDataTreatment(true);
                }
            }

            // Show no data available if nothing was drawn
            if (!result) {
                showNoDataAvailable();
            }

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "refreshChart() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            mDefaultView.adviseDataTreatment(false);
        }
    }

    /**
     * DURATION_REPS_WEIGHT_BAND uses weight labels and DURATION uses duration labels. Every other
     * type falls to NoChartLabelFormatter(0).
     */
    private void setValueFormatter(ExercisePreview.ExerciseType exerciseType) {
        switch (exerciseType) {
            case DURATION_REPS_WEIGHT_BAND:
                mChartView.getAxisLeft().setValueFormatter(new WeightChartLabelFormatter(false, true));
                break;

            case DURATION:
                mChartView.getAxisLeft().setValueFormatter(new DurationChartLabelFormatter());
                break;

            default:
                mChartView.getAxisLeft().setValueFormatter(new NoChartLabelFormatter(0));
                break;
        }
    }

    private String formatLimitLabel(ExercisePreview.ExerciseType exerciseType, float average) {
        switch (exerciseType) {
            case DURATION_REPS_WEIGHT_BAND:
                return new WeightChartLabelFormatter(false, true).getFormattedValue(average);

            case DURATION:
                return new DurationChartLabelFormatter().getFormattedValue(average);

            default:
                return new NoChartLabelFormatter(0).getFormattedValue(average);
        }
    }

    @Override
    protected String getMessageToPost() {
        // Appends the exercise name in parentheses to the base message, for example "<base>
        // (Squat)".
        return super.getMessageToPost() + " (" + mExerciseName + ")";
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        return true;
    }
}
