/*
 * Lists weight suggestions for a set, one SuggestionValue per row, with the data and the listener
 * given to the constructor. Each row shows a reps count and two tap targets. One is the record or
 * estimation weight with a matching label; the other is the latest performance weight. A missing
 * weight shows "-". Taps report only the adapter position, so the listener reads the values from
 * its own list, and the picked row is marked through the selected state of the item view.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.training.SuggestionValue;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Weight suggestions of a set: for each number of reps, the record (or estimation) and the latest
 * performance, each of which can be picked. The picked row is highlighted.
 */
public class ItemSuggestionAdapter extends HFRecyclerViewAdapter<SuggestionValue, ItemSuggestionAdapter.ViewHolder> {

    /**
     * Both callbacks receive the row position rather than the value, so the listener must index
     * the same list the adapter shows.
     */
    public interface ItemSuggestionListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void selectRecordOrEstimation(int position);

        void selectLatestPerf(int position);
    }

    /**
     * The listener given here is cast to ItemSuggestionListener each time a tap happens.
     */
    public ItemSuggestionAdapter(long uniqueId, Context context, ArrayList<SuggestionValue> suggestions, ItemSuggestionListener listener) {
        super(uniqueId, context);
        setData(suggestions);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        SuggestionValue value = getData().get(position);
        // Set on every bind so that a recycled row does not keep another row's highlight.
        holder.itemView.setSelected(value.isSelected);
        holder.mRepsTextView.setText(value.getNbReps());

        String weight = value.getWeight();
        // An empty or null weight shows "-" instead of a formatted value.
        holder.mRecordTextView.setText(!TextUtils.isEmpty(weight) ? WeightUnits.toString(weight, true, true) : "-");
        // The same field is labelled as a record or as an estimation, depending on value.isRecord.
        holder.mRecordLabelTextView.setText(value.isRecord ? R.string.lists_record : R.string.lists_estimation);
        // Tapping the record area reports the position this row was bound at.
        holder.mRecordLayout.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemSuggestionListener) getListener()).selectRecordOrEstimation(position);
            }
        });

        // A missing latest performance gives null, which shows "-", e.g. latestPerf == null gives
        // "-".
        String latestWeight = value.latestPerf != null ? value.latestPerf.weight : null;
        holder.mLatestPerfTextView.setText(!TextUtils.isEmpty(latestWeight) ? WeightUnits.toString(latestWeight, true, true) : "-");
        // Tapping the latest performance area reports the same position through the other
        // callback.
        holder.mLatestPerfLayout.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemSuggestionListener) getListener()).selectLatestPerf(position);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mRepsTextView;
        public View mRecordLayout;
        public AppCompatTextView mRecordTextView;
        public AppCompatTextView mRecordLabelTextView;
        public View mLatestPerfLayout;
        public AppCompatTextView mLatestPerfTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mRepsTextView = v.findViewById(R.id.reps);
            mRecordLayout = v.findViewById(R.id.record_layout);
            mRecordTextView = v.findViewById(R.id.record);
            mRecordLabelTextView = v.findViewById(R.id.record_label);
            mLatestPerfLayout = v.findViewById(R.id.latest_perf_layout);
            mLatestPerfTextView = v.findViewById(R.id.latest_perf);
        }

        @Override
        public void onClearHolder(Context context) {
            // Binding sets listeners only on the two layouts, so only those two are cleared.
            mRecordLayout.setOnClickListener(null);
            mLatestPerfLayout.setOnClickListener(null);
        }
    }
}
