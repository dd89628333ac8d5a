/*
 * Elastic band rows. Each bind shows the band's name, its description (hidden when empty), its
 * weight formatted by WeightUnits and its colour parsed from the colour string. In selection mode
 * a check mark shows on the row whose id, turned into a string, equals the selected id. The
 * selection can be changed after construction, but rows only show it once they are rebound.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

/**
 * Elastic bands: colour, name, description and weight. In selection mode the selected band is
 * checked. The list handles the clicks.
 */
public class ItemElasticBandAdapter extends HFRecyclerViewAdapter<ElasticBand, ItemElasticBandAdapter.ViewHolder> {

    private final boolean mIsSelection;
    /**
     * Kept as a String and compared with Long.toString of each band id, so a band with id 12
     * matches "12".
     */
    private String mSelectedBandId;

    public ItemElasticBandAdapter(long uniqueId, boolean isSelection, Context context, String selectedBandId,
                                  ArrayList<ElasticBand> bands) {
        super(uniqueId, context);
        mIsSelection = isSelection;
        mSelectedBandId = selectedBandId;
        setData(bands);
    }

    /**
     * No row changes here: the new check appears only when rows are rebound, for example after the
     * caller notifies the adapter.
     */
    public void setSelectedBandId(String bandId) {
        mSelectedBandId = bandId;
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_elastic_band_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        ElasticBand band = getData().get(position);
        holder.mTitleTextView.setText(band.name);
        holder.mSubTitleTextView.setText(band.description);
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(band.description) ? View.GONE : View.VISIBLE);
        holder.mWeightTextView.setText(WeightUnits.toString(band.weight, true, true));
        // Color.parseColor throws on a string it cannot read, such as "12ab", and a null string
        // also ends in a runtime exception. Both cases leave the colour view transparent.
        try {
            holder.mColorView.setBackgroundColor(Color.parseColor(band.color));
        } catch (RuntimeException e) {
            // No colour given, or not one of the colour formats
            holder.mColorView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Outside selection mode every check stays hidden, whatever the selected id is. INVISIBLE
        // keeps the mark's space so rows keep the same width.
        holder.mCheckView.setVisibility(mIsSelection && StringUtils.equals(Long.toString(band.id), mSelectedBandId) ? View.VISIBLE : View.INVISIBLE);
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public View mColorView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatTextView mWeightTextView;
        public View mCheckView;

        ViewHolder(@NonNull View v) {
            super(v);
            mColorView = v.findViewById(R.id.color);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mWeightTextView = v.findViewById(R.id.weight);
            mCheckView = v.findViewById(R.id.check);
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }
}
