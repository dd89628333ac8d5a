package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.statistic.ActivityTrend;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Slice of the activity trend of a user: one bar per period, as high as the time the user was
 * active then, with the period under it. A click on the chart opens the calendar.
 */
public class SliceActivitiesTrend extends SliceView {

    private static final int MAX_BAR_HEIGHT_DP = 80;

    private final AppCompatTextView mChartTitleTextView;
    private final LinearLayout mBarsLayout;
    private final AppCompatTextView mLegendTextView;

    public SliceActivitiesTrend(Context context) {
        this(context, null);
    }

    public SliceActivitiesTrend(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChartTitleTextView = findViewById(R.id.slice_chart_title);
        mBarsLayout = findViewById(R.id.slice_items);
        mLegendTextView = findViewById(R.id.slice_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_activities_trend_view;
    }

    public void setHeader(String title, String chartTitle, String actionLabel, View.OnClickListener actionListener) {
        setTitle(title);
        setText(mChartTitleTextView, chartTitle);
        setAction(actionLabel, actionListener);
    }

    /**
     * @param legend   text under the chart, none when null
     * @param listener what a click on the chart does
     */
    public void setData(ArrayList<ActivityTrend> trends, String legend, View.OnClickListener listener) {
        // Old bars are removed first so repeated calls don't stack bars.
        mBarsLayout.removeAllViews();
        setText(mLegendTextView, legend);
        // The listener is set on the row and on each item, so a click anywhere on the chart
        // reaches it.
        mBarsLayout.setOnClickListener(listener);
        // With no trend, the legend and listener are still set and the chart stays empty.
        if (trends == null || trends.isEmpty()) {
            return;
        }
        int maxDuration = 0;
        for (ActivityTrend trend : trends) {
            // The longest period gets the full height of 80dp.
            maxDuration = Math.max(maxDuration, trend.duration);
        }
        int maxHeight = UIUtils.getDpAsPixels(MAX_BAR_HEIGHT_DP);
        for (ActivityTrend trend : trends) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.slice_trend_item, mBarsLayout, false);
            View bar = item.findViewById(R.id.bar);
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            // An empty period still shows a thin bar
            params.height = Math.max(UIUtils.getDpAsPixels(2), maxDuration > 0 ? maxHeight * trend.duration / maxDuration : 0);
            bar.setLayoutParams(params);
            AppCompatTextView dateTextView = item.findViewById(R.id.title);
            dateTextView.setText(trend.date);
            // INVISIBLE rather than GONE keeps the label's space, so bars without a date stay
            // aligned with the others.
            dateTextView.setVisibility(TextUtils.isEmpty(trend.date) ? View.INVISIBLE : View.VISIBLE);
            // Width 0 with weight 1 gives every period the same width.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F);
            item.setOnClickListener(listener);
            mBarsLayout.addView(item, itemParams);
        }
    }
}
