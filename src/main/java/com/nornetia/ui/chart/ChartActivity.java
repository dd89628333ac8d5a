/*
 * Base screen for a line chart of one user's logs over a chosen period. onCreate takes the user id
 * from the extras, falling back to the logged user, binds the views, fills the period spinner and
 * computes mDateFrom and mDateTo. A new period recomputes those dates and a newly charted item
 * keeps them; both then call sendRequest, after which a subclass builds curves with addLineDataSet
 * and limit lines with addLimit and hands them to setData, or calls showNoDataAvailable. Share and
 * settings visibility is kept in flags, so it holds whether the menu is created before or after
 * the data arrives. A delayed setupView posted on the main looper is dropped in onDestroy.
 */
package com.nornetia.ui.chart;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.button.MaterialButton;
import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.statistic.StatStandardPeriod;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.ChartDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Base of the statistics charts: a line chart of the logs of user mUserId between mDateFrom and
 * mDateTo, a period selector, a button opening the selection of what is charted, and share and
 * settings menu items. Subclasses load the logs (sendRequest) and fill the chart.
 */
public abstract class ChartActivity extends BaseActivity implements ChartDialogFragment.OnChartDialogListener {

    private static final String TAG = LogUtils.makeLogTag(ChartActivity.class);

    private static final String BUNDLE_KEY_USER_ID = "user_id";

    /**
     * Milliseconds runSetupViewHandler waits before calling setupView.
     */
    private static final long DELAY_SETUP_VIEW = 300L;

    protected LineChart mChartView;
    protected DefaultShimmerPageView mDefaultView;
    protected AppCompatSpinner mStatPeriodsSpinner;
    protected WeakReference<DialogFragment> mCurrentChartBottomSheetDialog;

    protected long mUserId;
    protected DateTime mDateFrom;
    protected DateTime mDateTo;

    private MaterialButton mStatTypeButton;
    private AppCompatTextView mStatTypeTitleTextView;
    private AppCompatTextView mPeriodTextView;
    private LinearLayout mLegendsLayout;

    private MenuItem mShareItemMenu;
    private MenuItem mSettingsItemMenu;
    /**
     * Remembered visibility of the two menu items, applied in onCreateOptionsMenu when the menu is
     * built after the last update.
     */
    private boolean mShareItemMenuEnabled;
    private boolean mSettingsItemMenuEnabled;

    /**
     * Starts on one month; the spinner, the period dates and the shared text all read it.
     */
    private StatStandardPeriod mPeriod = StatStandardPeriod.ONE_MONTH;

    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private final Handler mSetupViewHandler = new Handler(Looper.getMainLooper());

    public static Bundle createBundle(Bundle bundle, long userId) {
        bundle.putLong(BUNDLE_KEY_USER_ID, userId);
        return bundle;
    }

    /**
     * Loads the logs of the period.
     */
    protected abstract void sendRequest();

    protected abstract void setupView();

    /**
     * Opens the selection of what is charted.
     */
    protected abstract void showBottomSheet();

    protected abstract void saveCurrentTypeImpacted(ChartDialogFragment.Item item);

    protected abstract void openSettingsMenu();

    protected abstract boolean isShareItemMenuEnable();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The logged user's id is used both when there are no extras and when the key is missing,
        // so a chart opened without arguments shows the viewer's own data.
        mUserId = extras != null ? extras.getLong(BUNDLE_KEY_USER_ID, User.getLoggedUser().id) : User.getLoggedUser().id;

        mChartView = findViewById(R.id.chart);
        mDefaultView = findViewById(R.id.default_view);
        mStatPeriodsSpinner = findViewById(R.id.stat_periods);
        mStatTypeButton = findViewById(R.id.stat_type_button);
        mStatTypeTitleTextView = findViewById(R.id.stat_type_title);
        mPeriodTextView = findViewById(R.id.stat_period_text);
        mLegendsLayout = findViewById(R.id.legends);

        addBackActionToolbar(v -> exit());

        mDefaultView.setDataPageView(mChartView);
        // Retry reloads with the current period dates; they are not recomputed here.
        mDefaultView.setOnClickRetryConnectionListener(v -> getLogs());
        mChartView.setNoDataText(getString(R.string.no_available_data));

        // Spinner positions follow the order of StatStandardPeriod.values(), while setSelection
        // and fromInteger treat getValue as the position, so the enum's values must match that
        // order.
        ArrayList<String> periods = new ArrayList<>();
        for (StatStandardPeriod period : StatStandardPeriod.values()) {
            periods.add(period.toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, periods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatPeriodsSpinner.setAdapter(adapter);
        // Set without animation before the listener is attached, and the spinner is left disabled
        // here.
        mStatPeriodsSpinner.setSelection(mPeriod.getValue(), false);
        mStatPeriodsSpinner.setEnabled(false);
        mStatPeriodsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StatStandardPeriod period = StatStandardPeriod.fromInteger(position);
                // Returning on the current period stops a reload when the spinner reports the
                // selection it already holds, including the revert below.
                if (period == null || period == mPeriod) {
                    return;
                }
                // Longer periods are kept for premium users.
                if (period.withPremium() && !User.getLoggedUser().isPremium()) {
                    // A premium-only period picked by a non-premium user is undone by putting the
                    // spinner back on the current period, and the premium screen opens instead;
                    // mPeriod and the dates stay as they were.
                    mStatPeriodsSpinner.setSelection(mPeriod.getValue(), false);
                    UIUtils.startActivityBottomToTop(ChartActivity.this,
                            GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                    return;
                }
                // The new period must be stored before computePeriodDates, which reads it, and the
                // dates must be set before getLogs sends the request.
                mPeriod = period;
                computePeriodDates();
                getLogs();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mStatTypeButton.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                showBottomSheet();
            }
        });
        // The type button starts disabled but visible, through the two-argument overload with
        // visible true.
        setStatTypeButtonEnable(false);

        // Gives mDateFrom and mDateTo their first values, so both are set before any request.
        computePeriodDates();
    }

    /**
     * The period ends today and starts the period's length before; ALL starts with the epoch.
     */
    private void computePeriodDates() {
        // Example: with now at 15 March 14:30 and ONE_MONTH, mDateFrom becomes 15 February at the
        // start of the day and mDateTo stays 15 March 14:30, so the range ends at the current
        // instant, not at the end of the day.
        mDateTo = DateTime.now();
        switch (mPeriod) {
            case ONE_MONTH:
                mDateFrom = mDateTo.minusMonths(1);
                break;
            case THREE_MONTHS:
                mDateFrom = mDateTo.minusMonths(3);
                break;
            case SIX_MONTHS:
                mDateFrom = mDateTo.minusMonths(6);
                break;
            case YEAR:
                mDateFrom = mDateTo.minusYears(1);
                break;
            default:
                // Any period without its own case starts at the epoch, so every log up to now is
                // covered.
                mDateFrom = new DateTime(0L);
                break;
        }
        mDateFrom = mDateFrom.withTimeAtStartOfDay();
    }

    /**
     * Runs setupView once the activity is laid out.
     */
    protected void runSetupViewHandler() {
        // The delay lets layout run first. The isFinishing check skips setupView when the activity
        // is closing, and onDestroy removes the post if it has not run yet.
        mSetupViewHandler.postDelayed(() -> {
            if (!isFinishing()) {
                setupView();
            }
        }, DELAY_SETUP_VIEW);
    }

    protected void getLogs() {
        sendRequest();
    }

    /**
     * Charts the logs again for the items selected in the bottom sheet.
     */
    protected void getLogs(ArrayList<ChartDialogFragment.Item> items) {
        sendRequest();
    }

    @Override
    public void onChartItemSelected(ChartDialogFragment.Item item, ArrayList<ChartDialogFragment.Item> items) {
        // The chosen type is saved and its name shown before the reload starts.
        saveCurrentTypeImpacted(item);
        refreshTypeTitleTextView(item.mName);
        getLogs(items);
    }

    protected void refreshTypeTitleTextView(String title) {
        mStatTypeTitleTextView.setText(title);
    }

    /**
     * Shows the first day that has data in the period.
     */
    protected void refreshPeriodElementsView(DateTime firstDate) {
        // The range shown runs from firstDate, given by the caller, to mDateTo; it does not start
        // at mDateFrom.
        mPeriodTextView.setText(TimeUnits.dateTimeToString(firstDate, false, false, false, true)
                + " - " + TimeUnits.dateTimeToString(mDateTo, false, false, false, true));
    }

    protected void setStatTypeButtonEnable(boolean enable) {
        setStatTypeButtonEnable(enable, true);
    }

    protected void setStatTypeButtonEnable(boolean enable, boolean visible) {
        mStatTypeButton.setEnabled(enable);
        mStatTypeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showNoDataAvailable() {
        // Clears every trace of the previous data (curves, legends, limit lines and the share
        // item), then shows the no-data message.
        mChartView.clear();
        removeLegends();
        removeLimits();
        updateShareItemMenu(false);
        mDefaultView.adviseDataTreatment(true);
        mDefaultView.showInfosView(getString(R.string.no_available_data), "");
    }

    /**
     * The colour of data set pos: the theme's accent for the first, then the chart colours.
     */
    protected int getCurrentColor(int pos) {
        // Example with five colours in the array: pos 1 takes index 0, pos 5 takes index 4 and pos
        // 6 wraps back to index 0. pos 0 never reads the array.
        if (pos == 0) {
            return ColorUtils.getThemeAccent1Color(this);
        }
        TypedArray colors = getResources().obtainTypedArray(R.array.chart_datasets_colors);
        int color = colors.getColor((pos - 1) % colors.length(), 0);
        // The typed array must be recycled once the colour is read.
        colors.recycle();
        return color;
    }

    /**
     * Limit lines share the colour of the curve with the same index.
     */
    protected int getCurrentLimitColor(int pos) {
        return getCurrentColor(pos);
    }

    /**
     * The fill under the line of data set pos.
     */
    protected Drawable getCurrentBackgroundColor(int pos) {
        return UIUtils.getLineGraphGradientDrawableFromColor(getCurrentColor(pos));
    }

    /**
     * A dashed line at value on the left axis, in the colour of data set yIndex.
     */
    protected void addLimit(int yIndex, float value, String label) {
        LimitLine limitLine = new LimitLine(value, label);
        limitLine.setLineColor(getCurrentLimitColor(yIndex));
        limitLine.setLineWidth(1f);
        // Dashes and gaps of 10 with no phase offset.
        limitLine.enableDashedLine(10f, 10f, 0f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        mChartView.getAxisLeft().addLimitLine(limitLine);
    }

    protected void removeLimits() {
        // Removes every limit line from the left axis, the only axis addLimit writes to.
        mChartView.getAxisLeft().removeAllLimitLines();
    }

    /**
     * The data set of one curve; its legend shows the label, or the user's name when the label is
     * empty.
     */
    protected ILineDataSet addLineDataSet(int index, ArrayList<Entry> entries, String label, UserPreview user) {
        // Takes the label first, else the user's full name, else an empty string when both are
        // missing.
        String name = label != null && !label.isEmpty() ? label : (user != null ? user.getAuthorFullName() : "");
        LineDataSet dataSet = new LineDataSet(entries, name);
        int color = getCurrentColor(index);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setLineWidth(2f);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(getCurrentBackgroundColor(index));

        ChartLegendView legendView = new ChartLegendView(this);
        // The current child count gives each legend its index, so legends are numbered in the
        // order data sets are added; removeLegends empties the layout and the count restarts at 0.
        legendView.setLegend(name, color, 255, mLegendsLayout.getChildCount());
        mLegendsLayout.addView(legendView);
        return dataSet;
    }

    protected void removeLegends() {
        mLegendsLayout.removeAllViews();
    }

    protected void setData(LineData lineData) {
        mChartView.setData(lineData);
        // notifyDataSetChanged makes the chart recompute from the new data.
        mChartView.notifyDataSetChanged();
    }

    /**
     * Cubic curves with circles on the points, or straight lines without circles.
     */
    protected void refreshChartDrawCubicCircles(boolean cubicCircles) {
        LineData data = mChartView.getData();
        // With no data yet there is nothing to restyle and the chart is left as is. Otherwise only
        // LineDataSet entries take the mode and circle setting.
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (set instanceof LineDataSet) {
                    ((LineDataSet) set).setMode(cubicCircles ? LineDataSet.Mode.CUBIC_BEZIER : LineDataSet.Mode.LINEAR);
                    ((LineDataSet) set).setDrawCircles(cubicCircles);
                }
            }
            mChartView.notifyDataSetChanged();
        }
    }

    /**
     * The text shared with the chart.
     */
    protected String getMessageToPost() {
        return getTitle() + " - " + mPeriod.toString();
    }

    protected void updateShareItemMenu(boolean enable) {
        // Visible only when the caller enables it and the subclass allows sharing. The flag is
        // stored because the menu may not exist yet.
        mShareItemMenuEnabled = enable && isShareItemMenuEnable();
        if (mShareItemMenu != null) {
            mShareItemMenu.setVisible(mShareItemMenuEnabled);
        }
    }

    protected void updateSettingsItemMenu(boolean enable) {
        // Settings are offered only when the chart belongs to the logged user.
        mSettingsItemMenuEnabled = enable && mUserId == User.getLoggedUser().id;
        if (mSettingsItemMenu != null) {
            mSettingsItemMenu.setVisible(mSettingsItemMenuEnabled);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chart, menu);
        mShareItemMenu = menu.findItem(R.id.menu_chart_share);
        mSettingsItemMenu = menu.findItem(R.id.menu_chart_settings);
        // Applies flags set before the menu existed, since the update methods only touch items
        // already found.
        mShareItemMenu.setVisible(mShareItemMenuEnabled);
        mSettingsItemMenu.setVisible(mSettingsItemMenuEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_chart_share) {
            // Shares only text, built by getMessageToPost, through the system chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getMessageToPost());
            startActivity(Intent.createChooser(intent, getString(R.string.chart_share)));
            return true;
        } else if (item.getItemId() == R.id.menu_chart_settings) {
            openSettingsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending setupView so it cannot run after the activity is destroyed.
        mSetupViewHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
