/*
 * Lists booking types with a thumbnail and name, reusing the skill item layout and holder. With
 * multiselect on, the checkbox and a row tap both write isSelected straight into the BookingType.
 * Both then call selectType with the new value and the bound position. With multiselect off, the
 * action area is hidden and no click handling is set.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.nornetia.R;
import com.nornetia.model.booking.BookingType;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

public class ItemBookingTypeAdapter extends HFRecyclerViewAdapter<BookingType, ItemBookingTypeAdapter.ViewHolder> {


    public interface ItemBookingTypeListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void selectType(BookingType bookingType, boolean selected, int position);
    }

    /**
     * Titles may wrap to two lines; the action area is shown only when multiselect is on.
     */
    public static class ViewHolder extends ItemSkillAdapter.ViewHolder {

        ViewHolder(@NonNull View v, boolean isMultiselectEnable, Context context) {
            super(v);
            mTitleTextView.setSingleLine(false);
            mTitleTextView.setMaxLines(2);
            mActionButtonLayout.setVisibility(!isMultiselectEnable ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Fixed at construction; it decides both the holder layout and whether binding sets click
     * handling.
     */
    private boolean mIsMultiselectEnable;

    public ItemBookingTypeAdapter(long id, Context context, boolean isMultiselectEnable, ArrayList<BookingType> types, ItemBookingTypeListener listener) {
        super(id, context);
        setListener(listener);
        mIsMultiselectEnable = isMultiselectEnable;
        setData(types);
    }

    @Override
    public ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_view, parent, false);
        return new ViewHolder(v, mIsMultiselectEnable, getContext());
    }

    @Override
    public void onBindDataItemViewHolder(ViewHolder viewHolder, int position) {
        final BookingType type = getData().get(position);
        // A small thumbnail placeholder stays visible until the image loads.
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(type.getImage()), R.drawable.default_background_thumbnail, viewHolder.mAvatar);
        viewHolder.mTitleTextView.setText(type.name);
        if(mIsMultiselectEnable) {
            // The old listener is removed before setChecked, so a recycled holder does not report
            // the previous type or echo this programmatic change.
            viewHolder.mCheckBoxButton.setOnCheckedChangeListener(null);
            viewHolder.mCheckBoxButton.setChecked(type.isSelected);
            viewHolder.mCheckBoxButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                type.isSelected = isChecked;
                if (getListener() != null) {
                    ((ItemBookingTypeListener) getListener()).selectType(type, type.isSelected, position);
                }
            });
            // The row tap flips the flag only when a listener is set, then reports the new value.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        type.isSelected = !type.isSelected;
                        ((ItemBookingTypeListener) getListener()).selectType(type, type.isSelected, position);
                    }
                }
            });
        }
    }


}
