/*
 * Shows one user's body measurements over a date range as a line chart. The list of body parts
 * comes either from the intent bundle or from a server request, and one part is picked from it;
 * picking either side of a paired limb charts both sides. Logs for each charted part are fetched
 * one request at a time into mBodyDataLogsList. Once every part has answered, refreshChart merges
 * all their dates into one sorted x axis and draws a line plus an average limit for each part,
 * with axis labels chosen by the measurement's unit family. A unit change event calls getLogs
 * again.
 */
package com.nornetia.ui.statistics.body;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.content.Intent;
import android.os.Bundle;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.DataLog;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.body.BodyDataLogsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiStats;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.chart.ChartActivity;
import com.nornetia.ui.chart.EntryData;
import com.nornetia.ui.chart.YEntriesVals;
import com.nornetia.ui.chart.label.DateChartLabelFormatter;
import com.nornetia.ui.chart.label.EnergyChartLabelFormatter;
import com.nornetia.ui.chart.label.HeightChartLabelFormatter;
import com.nornetia.ui.chart.label.IntegerChartLabelFormatter;
import com.nornetia.ui.chart.label.MassChartLabelFormatter;
import com.nornetia.ui.chart.label.NoChartLabelFormatter;
import com.nornetia.ui.chart.label.PercentChartLabelFormatter;
import com.nornetia.ui.chart.label.TimeChartLabelFormatter;
import com.nornetia.ui.chart.label.WeightChartLabelFormatter;
import com.nornetia.ui.dialog.ChartBodyDialogFragment;
import com.nornetia.ui.dialog.ChartDialogFragment;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class BodyDataChartActivity extends ChartActivity {

    private static final String TAG = LogUtils.makeLogTag(BodyDataChartActivity.class);
    private static final String BUNDLE_KEY_USER_BODY_ELEMENTS = "user_body_elements";
    private static final String BUNDLE_KEY_USER_BODY_ELEMENT_SELECTED = "user_body_element_selected";
    /**
     * Body parts charted together: one entry, or two for a left/right limb pair; set only by
     * saveCurrentBodyData. An empty list means no part is chosen yet, so sendRequest fetches the
     * part list first.
     */
    private final ArrayList<BodyData> mCurrentBodyData = new ArrayList<>();
    /**
     * One log list per entry of mCurrentBodyData, in the same order, appended as responses arrive.
     * Callers clear it before starting a new fetch chain.
     */
    protected final ArrayList<BodyDataLogsList> mBodyDataLogsList = new ArrayList<>();
    private BodyDataListFragment.BodyDataType mBodyDataType;
    /**
     * Count of log responses received in the current chain. It doubles as the index of the next
     * part to request and is reset to 0 by sendRequestToGetLogs(long).
     */
    private int mNbCurrentBodyDataRetrieved = 0;
    /**
     * Parts offered in the bottom sheet; stays null until filled from the bundle or by
     * getUserBodyResult, and showBottomSheet does nothing while it is null.
     */
    private ArrayList<BodyDataElement> mBodyDataElements;
    /**
     * Preselected part unpacked from the bundle in setupView; it is set back to null once the
     * bottom sheet is built.
     */
    private BodyDataElement mBodyDataElementSelected;

    /**
     * The selected element travels as a marshalled byte array and the full list as a parcelable
     * list. The type is stored as its ordinal under "data_type", which onCreate turns back into
     * the enum with fromInteger, so the two sides must keep the same enum order.
     */
    public static Bundle createBundle(long userId, BodyDataListFragment.BodyDataType bodyDataType, BodyDataElement bodyDataElementSelected, BodyDataElementsList bodyDataElements) {
        final Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_USER_BODY_ELEMENT_SELECTED, ParcelableUtils.marshall(bodyDataElementSelected));
        bundle.putParcelableArrayList(BUNDLE_KEY_USER_BODY_ELEMENTS, bodyDataElements);
        bundle.putInt("data_type", bodyDataType.ordinal());
        return createBundle(bundle, userId);
    }

    public static Intent newInstance(Bundle bundle) {
        // Built on the application instance rather than a caller activity, so the caller passes
        // only the bundle.
        final Intent intent = new Intent(MyApplication.getInstance(), BodyDataChartActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assign body data type
        mBodyDataType = BodyDataListFragment.BodyDataType.fromInteger(getIntent().getExtras().getInt("data_type"));

        // Set ActionBar's title and subtitle
        setTitle(getString(R.string.main_menu_item_stats));
        setSubtitle(mBodyDataType.toString());

        // Setup ViewHandler
        runSetupViewHandler();
    }

    @Override
    protected void setupView() {
        final Bundle extras = getIntent().getExtras();

        // With a bundled list, no request for the part list is needed: the preselected part is
        // resolved at once and only its logs are fetched. Without one, getLogs starts from the
        // part list request.
        if (extras.containsKey(BUNDLE_KEY_USER_BODY_ELEMENTS)) {
            mBodyDataElements = extras.getParcelableArrayList(BUNDLE_KEY_USER_BODY_ELEMENTS);
            mBodyDataElementSelected = ParcelableUtils.unmarshall(extras.getByteArray(BUNDLE_KEY_USER_BODY_ELEMENT_SELECTED), BodyDataElement.CREATOR);

            // Get chart data type
            mStatPeriodsSpinner.setEnabled(true);
            setStatTypeButtonEnable(true);
            // Looks up the bundled preselection among the bundled elements; a null result means
            // the preselected part is not in that list, so the screen shows a tip and closes.
            final ChartDialogFragment.Item userBodyData = ChartBodyDialogFragment.setItems(mBodyDataElementSelected.id, mBodyDataElements, null, this);

            if (userBodyData != null) {

                // Refresh view
                refreshTypeTitleTextView(userBodyData.mName);

                // Save current body data type impacted
                saveCurrentBodyData(mBodyDataElementSelected.id);

                // Get logs
                getLogs();
            } else {
                showTipMessage(getString(R.string.no_available_data));
                exit();
            }
        } else {
            // Send request to get body data elements
            getLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshUnitsEvent event) {
        // Delivered on the main thread because the handler reloads data that ends up in the view;
        // reloading the logs converts and labels the values again under the new units.
        LOGD(TAG, "RefreshUnitsEvent received:");

        // Get logs
        getLogs();
    }

    @Override
    protected void showBottomSheet() {
        if (mBodyDataElements != null) {
            // The sheet preselects the first charted part; before any part is charted it falls
            // back to the stored body data stats selection.
            final BottomSheetDialogFragment f = new ChartBodyDialogFragment.Builder(this)
                            .setTitle(mBodyDataType.toString())
                            .setItems(mCurrentBodyData.size() > 0 ? mCurrentBodyData.get(0) : MyApplication.getInstance().getDataHolder().getCurrentBodyDataStats(), mBodyDataElements)
                            .create();

            // Save current bottom sheet for later use
            mCurrentChartBottomSheetDialog = new WeakReference<>(f);

            // Reset selected item
            mBodyDataElementSelected = null;
        }
    }

    @Override
    protected void saveCurrentTypeImpacted(final ChartDialogFragment.Item item) {
        // The sheet items carry the BodyData value itself as their id, so the cast holds for any
        // item built from mBodyDataElements.
        final BodyData bodyDataWillBeImpacted = (BodyData) item.mId;

        // Set as current type chart data type
        saveCurrentBodyData(bodyDataWillBeImpacted);

        // Only remember the selection for the logged user
        if (mUserId == User.getLoggedUser().id) {
            // Save current body data type
            MyApplication.getInstance().getDataHolder().setCurrentUserBodyDataStats(bodyDataWillBeImpacted);
        }
    }

    /**
     * Widens a paired limb to both sides, so each one gets its own line. For example THIGH_RIGHT
     * or THIGH_LEFT both give [THIGH_LEFT, THIGH_RIGHT]; the calf pair is stored right first. Any
     * other part gives a one-item list.
     */
    private void saveCurrentBodyData(final BodyData bodyDataSelected) {
        // Reset current BodyData
        mCurrentBodyData.clear();

        switch (bodyDataSelected) {
            case ARM_LEFT:
            case ARM_RIGHT:
                mCurrentBodyData.add(BodyData.ARM_LEFT);
                mCurrentBodyData.add(BodyData.ARM_RIGHT);
                break;
            case FOREARM_LEFT:
            case FOREARM_RIGHT:
                mCurrentBodyData.add(BodyData.FOREARM_LEFT);
                mCurrentBodyData.add(BodyData.FOREARM_RIGHT);
                break;
            case THIGH_LEFT:
            case THIGH_RIGHT:
                mCurrentBodyData.add(BodyData.THIGH_LEFT);
                mCurrentBodyData.add(BodyData.THIGH_RIGHT);
                break;
            case CALF_RIGHT:
            case CALF_LEFT:
                mCurrentBodyData.add(BodyData.CALF_RIGHT);
                mCurrentBodyData.add(BodyData.CALF_LEFT);
                break;
            default:
                mCurrentBodyData.add(bodyDataSelected);
                break;
        }
    }

    /**
     * Cancelling first keeps a late answer from an earlier chain from being added to a list that
     * is about to be cleared.
     */
    @Override
    protected void sendRequest() {
        // Cancel pending request
        cancelPendingGetRequest();

        // Disable share menu
        updateShareItemMenu(false);

        // Update menu
        updateSettingsItemMenu(true);

        // If we have already retrieved the body data elements
        if (mCurrentBodyData.size() > 0) {
            // We need to get logs
            mBodyDataLogsList.clear();
            sendRequestToGetLogs(mUserId);
        } else {
            // Get body data elements
            sendRequestToGetUserBody(mUserId);
        }
    }

    @Override
    protected void openSettingsMenu() {
        // Open settings with a bottom-to-top transition
        UIUtils.startActivityBottomToTop(this, SettingsActivity.newInstance(SettingsActivity.createBundle(SettingsActivity.Preference.USER_BODY_CONFIDENTIALITY)));
    }

    /**
     * On failure only the default view is told; the part list stays as it was and no logs are
     * requested.
     */
    protected void sendRequestToGetUserBody(final long userId) {
        // Send request to get user body elements
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUserBody(new RestApiUser.OnGetUserBodyListener() {
            @Override
            public void onResult(BodyDataElementsList bodyDataElements) {
                LOGD(TAG, "Successful to getUserBody() #" + userId);
                getUserBodyResult(userId, bodyDataElements);
            }

            @Override
            public void onFailure(GenericException error) {
                LOGE(TAG, "Failed to getUserBody()  #" + userId + " " + error.toString(), error);

                // Advise treatment
                mDefaultView.adviseDataTreatment(false);
            }
        }, userId, mBodyDataType.getName(), false);
    }

    protected void getUserBodyResult(final long userId, final BodyDataElementsList bodyDataElements) {
        // Save data
        mBodyDataElements = bodyDataElements;

        final ChartDialogFragment.Item userBodyData;
        // Only the logged user's own chart starts from the remembered selection; for anyone else
        // setItems gets no preselection.
        if (mUserId == User.getLoggedUser().id) {
            userBodyData = ChartBodyDialogFragment.setItems(MyApplication.getInstance().getDataHolder().getCurrentBodyDataStats(), bodyDataElements, null, this);
        } else {
            userBodyData = ChartBodyDialogFragment.setItems(null, bodyDataElements, null, this);
        }

        // A null item means setItems found nothing to chart, so the stat type button is disabled
        // and the no data view is shown instead of requesting logs.
        if (userBodyData != null) {
            // Enable stat period buttons
            mStatPeriodsSpinner.setEnabled(true);
            setStatTypeButtonEnable(true);

            // Refresh view
            refreshTypeTitleTextView(userBodyData.mName);

            // Save current body data type impacted
            saveCurrentBodyData((BodyData) userBodyData.mId);

            // We can now get logs
            mBodyDataLogsList.clear();
            sendRequestToGetLogs(userId);
        } else {
            // There is no user stats
            setStatTypeButtonEnable(false);
            showNoDataAvailable();
        }
    }

    /**
     * Entry point of the log chain: resets the counter and turns the date range bounds into server
     * date strings once, then reuses them for every request in the chain.
     */
    protected void sendRequestToGetLogs(final long userId) {
        // Reset
        mNbCurrentBodyDataRetrieved = 0;

        // Check if user has body data type
        if (mCurrentBodyData.size() > 0) {
            sendRequestToGetLogs(userId, TimeUnits.dateTimeToDateServer(mDateFrom), TimeUnits.dateTimeToDateServer(mDateTo));
        }
    }

    /**
     * Sends one request for the part at index mNbCurrentBodyDataRetrieved, and its success handler
     * calls this method again for the next part. For two parts the order is: request part 0, store
     * its result, count becomes 1, request part 1, store its result, count becomes 2, which equals
     * the size, so the chart is built.
     */
    private void sendRequestToGetLogs(final long userId, final String dateFromString, final String dateToString) {
        if (mCurrentBodyData.size() > mNbCurrentBodyDataRetrieved) {
            final BodyData bodyData = mCurrentBodyData.get(mNbCurrentBodyDataRetrieved);
            LOGD(TAG, "Retrieve log for body part [" + bodyData + "]");

            // Send request to get body logs
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiStats().getUserBodyLogs(new RestApiStats.OnGetUserBodyLogsListener() {
                @Override
                public void onResult(BodyDataLogsList result) {
                    LOGD(TAG, "Successful to getUserBodyLogs()");

                    // Save data and increment count
                    mBodyDataLogsList.add(result);
                    mNbCurrentBodyDataRetrieved++;

                    // Check if we retrieved all logs
                    if (mNbCurrentBodyDataRetrieved == mCurrentBodyData.size()) {
                        // Reset limit
                        removeLimits();

                        // Send to activity the logs data
                        getUserBodyLogsResult(userId);
                    } else {
                        // Get others logs
                        sendRequestToGetLogs(userId, dateFromString, dateToString);
                    }
                }

                @Override
                public void onFailure(GenericException error) {
                    // A failure ends the chain without incrementing the counter, so the chart is
                    // not drawn from partial results.
                    LOGE(TAG, "Failed to getUserBodyLogs() " + error.toString(), error);

                    // Advise treatment
                    mDefaultView.adviseDataTreatment(false);
                }
            }, userId, bodyData.getDefaultStringValue(), dateFromString, dateToString);
        }
    }

    protected void getUserBodyLogsResult(final long userId) {
        refreshChart();
    }

    /**
     * Builds the whole chart from mBodyDataLogsList. The result is drawn, marked as having no
     * data, or on any exception logged and reported as a failed treatment.
     */
    protected void refreshChart() {
        try {
            boolean isDataAvailable = false;
            if (mBodyDataLogsList.size() > 0) {
                /**
                 * Get all logs' date from stats
                 */
                ArrayList<Long> xValsDateTimes = new ArrayList<>();
                BodyData bodyDataType = null;
                for (BodyDataLogsList bdll : mBodyDataLogsList) {
                    // After the loop this holds the id of the last log list, empty or not, and it
                    // is used to convert and format the values of every list. That works because
                    // both sides of a pair belong to the same unit family.
                    bodyDataType = bdll.id;
                    if (bdll.items != null && bdll.items.size() > 0) {
                        for (DataLog log : bdll.items) {
                            final DateTime dataDateTime = TimeUnits.dateServerToDateTime(log.date);

                            // Add only one axis value per log
                            if (!xValsDateTimes.contains(dataDateTime.getMillis())) {
                                xValsDateTimes.add(dataDateTime.getMillis());
                            }
                        }
                        isDataAvailable = true;
                    }
                }

                if (isDataAvailable) {
                    LOGD(TAG, "Refresh new chart...");

                    // Sort data index by ascending order
                    Collections.sort(xValsDateTimes, new java.util.Comparator<Long>() {
                        @Override
                        public int compare(Long a, Long b) {
                            return a.compareTo(b);
                        }
                    });

                    ArrayList<String> valuesList = new ArrayList<>();
                    for (Long dataIndexList : xValsDateTimes) {
                        // Labels are built in the same sorted order, so label i names x position
                        // i.
                        valuesList.add(TimeUnits.dateTimeToString(new DateTime(dataIndexList), false, false, false, true));
                    }

                    // Setup all date elements views
                    final DateTime localStartDate = new DateTime(xValsDateTimes.get(0));
                    // The earliest logged date, not the requested range start, sets up the period
                    // view.
                    refreshPeriodElementsView(localStartDate);

                    // Add data
                    ILineDataSet set;
                    int entryIndex;
                    YEntriesVals yVals = new YEntriesVals();
                    List<ILineDataSet> dataSets = new ArrayList<>();
                    for (BodyDataLogsList bdl : mBodyDataLogsList) {
                        /**
                         * Add all log for current stats logs
                         */
                        // Increment log data entry count
                        entryIndex = yVals.create();

                        if (bdl.items != null && bdl.items.size() > 0) {
                            int dataIndex;
                            float sum = 0f;
                            for (DataLog log : bdl.items) {
                                // The x position is the date's place in the sorted list; with [d1,
                                // d2, d3], a left side log on d3 goes to 2 and one on d1 goes to
                                // 0.
                                dataIndex = xValsDateTimes.indexOf(TimeUnits.dateServerToDateTime(log.date).getMillis());

                                // Get value
                                final float value = bodyDataToFloat(bodyDataType, log.value);
                                yVals.addEntry(entryIndex, value, dataIndex, new EntryData(log.info, TimeUnits.dateToLocalDate(log.date)));
                                sum += value;
                            }

                            // Create average limit
                            if (bdl.items.size() > 0) {
                                // Plain mean of the converted values; for logs 30, 31 and 32 the
                                // limit line sits at 93 / 3 = 31, labelled with the same unit
                                // family's formatter.
                                final float averageValue = sum / bdl.items.size();
                                addLimit(entryIndex, averageValue, formatLimitLabel(bodyDataType, averageValue));
                            }

                            // Create the dataset
                            set = addLineDataSet(entryIndex, yVals.getEntries(entryIndex), bdl.name, bdl.user);

                            // add the datasets
                            dataSets.add(set);
                        }
                    }

                    mChartView.getXAxis().setValueFormatter(new DateChartLabelFormatter(valuesList));

                    // create a data object with the data sets
                    LineData data = new LineData(dataSets);

                    // set data
                    setData(data);

                    // The total entry count across all datasets is never below the last x
                    // position, so the view scrolls toward the most recent dates.
                    mChartView.moveViewToX(data.getEntryCount());

                    // Set value formatter
                    setValueFormatter(bodyDataType);

                    // Draw circles
                    refreshChartDrawCubicCircles(true);

                    // Notify data changed
                    updateShareItemMenu(true);

                    // Advise treatment
                    mDefaultView.adviseDataTreatment(true);
                }
            }
            // Covers both an empty mBodyDataLogsList and lists that all came back without items.
            if (!isDataAvailable) {
                // There is no user stats
                showNoDataAvailable();
            }
        } catch (Exception e) {
            // An exception skips the no data view and only reports a failed treatment to the
            // default view.
            LOGE(TAG, "refreshChart() failed: ", e);
            CrashlyticsUtils.log(TAG, e);

            // Advise treatment
            mDefaultView.adviseDataTreatment(false);
        }
    }

    /**
     * Converts a logged value using the converter of the part's unit family: lengths, masses and
     * energies go through their unit helpers, and every other part is parsed as a plain number. A
     * null part gives 0.
     */
    private float bodyDataToFloat(final BodyData bodyData, final String value) {
        if (bodyData != null) {
            switch (bodyData) {
                case ARM_LEFT:
                case ARM_RIGHT:
                case FOREARM_LEFT:
                case FOREARM_RIGHT:
                case THIGH_LEFT:
                case THIGH_RIGHT:
                case CALF_RIGHT:
                case CALF_LEFT:
                case SHOULDERS:
                case HIPS:
                case NECK:
                case CHEST:
                case WAIST:
                case HEIGHT:
                    return HeightUnits.toFloat(value);
                case WEIGHT:
                case MUSCLE_VOLUME:
                case FAT_FREE_MASS:
                case SKELETAL_MUSCLE_MASS:
                case BONE_MINERAL_CONTENT:
                    return WeightUnits.toFloat(value, false, false);
                case BASAL_METABOLIC_RATE:
                case CALORIES:
                    return EnergyUnits.toFloat(value);
                default:
                    return HelpUtils.toFloat(value);
            }
        }
        return 0;
    }

    /**
     * Picks the left axis label formatter to match bodyDataToFloat's unit family. A null part
     * leaves whatever formatter the axis already had.
     */
    private void setValueFormatter(final BodyData bodyData) {
        if (bodyData != null) {
            switch (bodyData) {
                case ARM_LEFT:
                case ARM_RIGHT:
                case FOREARM_LEFT:
                case FOREARM_RIGHT:
                case THIGH_LEFT:
                case THIGH_RIGHT:
                case CALF_RIGHT:
                case CALF_LEFT:
                case SHOULDERS:
                case HIPS:
                case NECK:
                case CHEST:
                case WAIST:
                    // Set number formatter
                    mChartView.getAxisLeft().setValueFormatter(new HeightChartLabelFormatter(true));
                    break;
                case HEIGHT:
                    // Set number formatter
                    mChartView.getAxisLeft().setValueFormatter(new HeightChartLabelFormatter(false));
                    break;
                case WEIGHT:
                case MUSCLE_VOLUME:
                case FAT_FREE_MASS:
                case SKELETAL_MUSCLE_MASS:
                case BONE_MINERAL_CONTENT:
                    // Set number formatter
                    mChartView.getAxisLeft().setValueFormatter(new WeightChartLabelFormatter(false, false));
                    break;
                case BASAL_METABOLIC_RATE:
                case CALORIES:
                    // Set number formatter
                    mChartView.getAxisLeft().setValueFormatter(new EnergyChartLabelFormatter(false));
                    break;
                case BFP:
                case BODY_WATER_PERCENTAGE:
                case PROTEIN_PERCENTAGE:
                    // Set number formatter
                    mChartView.getAxisLeft().setValueFormatter(new PercentChartLabelFormatter(false));
                    break;
                case VISCERA_FAT_RANK:
                case METABOLIC_AGE:
                    // The integer patterns differ only in digits per part: two digits at most for
                    // rank and age, seven for steps, and a zero-padded two digits for stress
                    // level.
                    mChartView.getAxisLeft().setValueFormatter(new IntegerChartLabelFormatter("#0"));
                    break;
                case STEPS:
                    mChartView.getAxisLeft().setValueFormatter(new IntegerChartLabelFormatter("######0"));
                    break;
                case SLEEP:
                    // Set number formatter
                    mChartView.getAxisLeft().setValueFormatter(new TimeChartLabelFormatter());
                    break;
                case STRESS_LEVEL:
                    mChartView.getAxisLeft().setValueFormatter(new IntegerChartLabelFormatter("00"));
                    break;
                case BODY_SCORE:
                    mChartView.getAxisLeft().setValueFormatter(new IntegerChartLabelFormatter("##0"));
                    break;
                case BODY_MASS_INDEX:
                    mChartView.getAxisLeft().setValueFormatter(new MassChartLabelFormatter());
                    break;
                default:
                    mChartView.getAxisLeft().setValueFormatter(new NoChartLabelFormatter(0));
                    break;
            }
        }
    }

    /**
     * Builds the text of the average limit line with the same formatter family as the axis, apart
     * from percent parts, which pass true here where the axis passes false. A null part gives an
     * empty label.
     */
    private String formatLimitLabel(final BodyData bodyData, final float value) {
        if (bodyData != null) {
            switch (bodyData) {
                case ARM_LEFT:
                case ARM_RIGHT:
                case FOREARM_LEFT:
                case FOREARM_RIGHT:
                case THIGH_LEFT:
                case THIGH_RIGHT:
                case CALF_RIGHT:
                case CALF_LEFT:
                case SHOULDERS:
                case HIPS:
                case NECK:
                case CHEST:
                case WAIST:
                    return new HeightChartLabelFormatter(true).getFormattedValue(value);
                case HEIGHT:
                    return new HeightChartLabelFormatter(false).getFormattedValue(value);
                case WEIGHT:
                case MUSCLE_VOLUME:
                case FAT_FREE_MASS:
                case SKELETAL_MUSCLE_MASS:
                case BONE_MINERAL_CONTENT:
                    return new WeightChartLabelFormatter(false, false).getFormattedValue(value);
                case BASAL_METABOLIC_RATE:
                case CALORIES:
                    return new EnergyChartLabelFormatter(false).getFormattedValue(value);
                case BFP:
                case BODY_WATER_PERCENTAGE:
                case PROTEIN_PERCENTAGE:
                    return new PercentChartLabelFormatter(true).getFormattedValue(value);
                case VISCERA_FAT_RANK:
                case METABOLIC_AGE:
                    return new IntegerChartLabelFormatter("#0").getFormattedValue(value);
                case STEPS:
                    return new IntegerChartLabelFormatter("######0").getFormattedValue(value);
                case SLEEP:
                    return new TimeChartLabelFormatter().getFormattedValue(value);
                case STRESS_LEVEL:
                    return new IntegerChartLabelFormatter("00").getFormattedValue(value);
                case BODY_SCORE:
                    return new IntegerChartLabelFormatter("##0").getFormattedValue(value);
                case BODY_MASS_INDEX:
                    return new MassChartLabelFormatter().getFormattedValue(value);
                default:
                    return new NoChartLabelFormatter(0).getFormattedValue(value);
            }
        }
        return "";
    }

    @Override
    protected boolean isShareItemMenuEnable() {
        // Sharing is offered on this screen; sendRequest and refreshChart still turn the item on
        // and off as data comes and goes.
        return true;
    }
}
