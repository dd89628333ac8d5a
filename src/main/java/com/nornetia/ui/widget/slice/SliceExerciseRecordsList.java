/*
 * Renders exercise records as rows of reps, record weight and latest performance, optionally
 * capped at a maximum count. The three-argument setRecords stores the reset listener and wires the
 * chart button, then delegates to the one-argument setRecords. That method only rebuilds the rows
 * and keeps whatever listener is already stored. Each row's reset button reports its position to
 * the stored listener, and getNbRepInfo maps that position back to the record's reps. The header
 * action is shown only when rows exist and it has a label.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.training.RecordLatestPerfValue;
import com.nornetia.ui.widget.list.PagingList;

import java.util.ArrayList;

/**
 * Slice of the records of the user on an exercise: for each number of reps, the record weight and
 * the latest performance; each record can be reset. The header action resets them all, the chart
 * button shows their history.
 */
public class SliceExerciseRecordsList extends SliceView {

    private final LinearLayout mRecordsLayout;
    private final View mChartButton;
    private ArrayList<RecordLatestPerfValue> mRecords;
    private PagingList.OnItemListClickListener mOnResetListener;
    /**
     * -1 means no cap. Any value from 0 up limits the rows shown, so 0 shows none.
     */
    private int mMaxDataToShow = -1;

    public SliceExerciseRecordsList(Context context) {
        this(context, null);
    }

    public SliceExerciseRecordsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecordsLayout = findViewById(R.id.slice_items);
        mChartButton = findViewById(R.id.slice_button);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_records_view;
    }

    public void setMaxDataToShow(int maxDataToShow) {
        mMaxDataToShow = maxDataToShow;
    }

    public void setHeader(String title, String actionLabel, View.OnClickListener actionListener) {
        setTitle(title);
        setAction(actionLabel, actionListener);
    }

    public void setRecords(ArrayList<RecordLatestPerfValue> records, PagingList.OnItemListClickListener onResetListener,
                           View.OnClickListener onChartListener) {
        mOnResetListener = onResetListener;
        mChartButton.setOnClickListener(onChartListener);
        // Hidden when no listener is given, so the chart button never shows without an action.
        mChartButton.setVisibility(onChartListener != null ? View.VISIBLE : View.GONE);
        setRecords(records);
    }

    public void setRecords(ArrayList<RecordLatestPerfValue> records) {
        // Kept as given so that getNbRepInfo can look up a position later. It holds the whole
        // list, not only the rows shown.
        mRecords = records;
        mRecordsLayout.removeAllViews();
        int count = records != null ? records.size() : 0;
        // Example: 5 records with a cap of 3 build 3 rows, while a cap of 10 keeps all 5.
        if (mMaxDataToShow > -1) {
            count = Math.min(count, mMaxDataToShow);
        }
        for (int i = 0; i < count; i++) {
            // Captured per row so each reset reports its own index. The listener field is read at
            // click time, so a later listener change also applies to rows already built.
            final int position = i;
            RecordLatestPerfValue record = records.get(i);
            View row = LayoutInflater.from(getContext()).inflate(R.layout.slice_record_item, mRecordsLayout, false);
            ((AppCompatTextView) row.findViewById(R.id.reps)).setText(record.getNbReps());
            ((AppCompatTextView) row.findViewById(R.id.record)).setText(formatWeight(record.getWeight()));
            ((AppCompatTextView) row.findViewById(R.id.latest_perf)).setText(formatWeight(record.getLatestWeightPerf()));
            row.findViewById(R.id.reset_button).setOnClickListener(v -> {
                if (mOnResetListener != null) {
                    mOnResetListener.onItemClick(position, false);
                }
            });
            mRecordsLayout.addView(row);
        }
        // mActionTextView belongs to the parent class and may be absent. When present, the action
        // is hidden if no row is shown or if its label is empty.
        if (mActionTextView != null) {
            mActionTextView.setVisibility(count > 0 && !TextUtils.isEmpty(mActionTextView.getText()) ? View.VISIBLE : View.GONE);
        }
    }

    private static String formatWeight(String weight) {
        // Empty or null weights show "-" instead of being passed to the unit formatter.
        return TextUtils.isEmpty(weight) ? "-" : WeightUnits.toString(weight, true, true);
    }

    /**
     * Number of reps of the record at this position, empty for any other position (all records).
     */
    public String getNbRepInfo(int position) {
        // Checked against the stored list, so a null list or a negative or too large position
        // returns an empty string instead of throwing.
        return mRecords != null && position >= 0 && position < mRecords.size() ? mRecords.get(position).getNbReps() : "";
    }
}
