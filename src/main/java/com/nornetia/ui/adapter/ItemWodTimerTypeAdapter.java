/*
 * Shows WOD timer type definitions in the shared type definition rows and checks the row whose id
 * equals the type given at construction. A click on a row hands that type's id to the listener.
 * The current type is final, so the check only moves when a new adapter is built.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.model.training.WodTimerTypeDef;

import java.util.ArrayList;

/**
 * Timer types of a WOD (AMRAP, EMOM, for time...): name and description, the current one checked;
 * a click selects a type.
 */
public class ItemWodTimerTypeAdapter extends HFRecyclerViewAdapter<WodTimerTypeDef, ItemTypeDefViewHolder> {

    public interface ItemWodTimerTypeListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void select(WodTimerType timerType);
    }

    private final WodTimerType mCurrentTimerType;

    public ItemWodTimerTypeAdapter(long uniqueId, Context context, WodTimerType currentTimerType,
                                   ArrayList<WodTimerTypeDef> types, ItemWodTimerTypeListener listener) {
        super(uniqueId, context);
        mCurrentTimerType = currentTimerType;
        setData(types);
        setListener(listener);
    }

    @Override
    protected ItemTypeDefViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemTypeDefViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_def_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ItemTypeDefViewHolder holder, int position) {
        final WodTimerTypeDef type = getData().get(position);
        // The current row is found with ==, which compares the two id values directly.
        holder.bind(type.name, type.description, type.id == mCurrentTimerType);
        // The listener is replaced on each bind, so a recycled row reports its new type.
        // ItemTypeDefViewHolder.onClearHolder removes it.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemWodTimerTypeListener) getListener()).select(type.id);
            }
        });
    }
}
