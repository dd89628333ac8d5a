/*
 * Lists a training day's entries as generic items, mapping each item's runtime class to a view
 * type and to a holder from the matching generic adapter. Trainings, measurements, no-training
 * cards and bookings each have their own holder; any other item falls back to the base adapter's
 * view type. Binding is delegated to the holder itself, which receives the item, its position, the
 * listener stored in the base adapter and the context.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.ItemDiaryBooking;
import com.nornetia.model.generic.ItemMeasurements;
import com.nornetia.model.generic.ItemNoTraining;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.ui.adapter.generic.BaseItemGenericRecyclerViewHolder;
import com.nornetia.ui.adapter.generic.ItemDiaryBookingAdapter;
import com.nornetia.ui.adapter.generic.ItemGenericAdapter;
import com.nornetia.ui.adapter.generic.ItemGenericSectionAdapter;
import com.nornetia.ui.adapter.generic.ItemMeasurementsAdapter;
import com.nornetia.ui.adapter.generic.ItemNoTrainingAdapter;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

public class ItemDiaryTrainingDayAdapter
        extends HFRecyclerViewAdapter<GenericItem, BaseRecyclerViewHolder> {

    /**
     * MEASUREMENTS is 1 and each following constant adds one, so BLOG is 2, BEFORE_AFTER_BODY 3,
     * BOOKING 4 and NO_TRAINING 5; TRAINING is 0, outside that chain.
     */
    private static final int MEASUREMENTS = 1;
    private static final int BLOG = MEASUREMENTS + 1;
    private static final int BEFORE_AFTER_BODY = BLOG + 1;
    private static final int BOOKING = BEFORE_AFTER_BODY + 1;
    private static final int NO_TRAINING = BOOKING + 1;
    private final static int TRAINING = 0;

    public ItemDiaryTrainingDayAdapter(long id, ArrayList<GenericItem> items,
                                       ItemGenericSectionAdapter.ItemGenericListener listener,
                                       Context context) {
        super(id, context);
        setData(items);
        setListener(listener);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order and stop at the first match; items of none of these classes
        // get the base adapter's type.
        if (getData().get(position) instanceof TrainingPreview)
            return TRAINING;
        else if (getData().get(position) instanceof ItemMeasurements)
            return MEASUREMENTS;
        else if (getData().get(position) instanceof ItemNoTraining)
            return NO_TRAINING;
        else if (getData().get(position) instanceof ItemDiaryBooking)
            return BOOKING;

        return super.getItemViewType(position);
    }

    /**
     * The holder binds itself from the item, position, listener and context; the false flag is
     * passed through as given.
     */
    @Override
    public void onBindDataItemViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((BaseItemGenericRecyclerViewHolder) holder).onBindDataItemViewHolder(
                (BaseItemGenericRecyclerViewHolder) holder,
                getData().get(position),
                position,
                false,
                getListener(),
                getContext());
    }

    @Override
    public BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        switch (viewType) {
            case TRAINING:
                // Each case inflates the layout reported by its own generic adapter and gives that
                // adapter's holder the same 1.045F factor.
                v = inflater.inflate(
                        ItemGenericAdapter.getLayoutResId(),
                        parent, false);
                // The training holder also takes 1 and false, passed as given, alongside the
                // shared 1.045F factor.
                return new ItemGenericAdapter.ViewHolder(v, 1,
                        false,
                        1.045F,
                        getContext());

            case MEASUREMENTS:
                v = inflater.inflate(
                        ItemMeasurementsAdapter.getLayoutResId(),
                        parent, false);
                return new ItemMeasurementsAdapter.ViewHolder(v,
                        1.045F,
                        getContext());

            case NO_TRAINING:
                v = inflater.inflate(
                        ItemNoTrainingAdapter.getLayoutResId(),
                        parent, false);
                return new ItemNoTrainingAdapter.ViewHolder(v,
                        1.045F,
                        getContext());

            case BOOKING:
                v = inflater.inflate(
                        ItemDiaryBookingAdapter.getLayoutResId(),
                        parent, false);
                return new ItemDiaryBookingAdapter.ViewHolder(v,
                        1.045F,
                        getContext());

            default:
                return null;
        }
    }
}
