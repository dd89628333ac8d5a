/*
 * Binds each SetTypeDef into the shared ItemTypeDefViewHolder with its name, its description and a
 * check when its id equals the set type given at construction. A click only reports the type id to
 * the listener. mCurrentSetType is final, so the check mark never moves within this adapter.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SetTypeDef;

import java.util.ArrayList;

/**
 * Types a set can have (standard, warm up, drop...): name and description, the current one
 * checked; a click selects a type.
 */
public class ItemSetTypeAdapter extends HFRecyclerViewAdapter<SetTypeDef, ItemTypeDefViewHolder> {

    public interface ItemSetTypeListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void select(SetType selectedSetType);
    }

    private final SetType mCurrentSetType;

    public ItemSetTypeAdapter(long uniqueId, Context context, SetType currentSetType, ArrayList<SetTypeDef> types,
                              ItemSetTypeListener listener) {
        super(uniqueId, context);
        mCurrentSetType = currentSetType;
        setData(types);
        setListener(listener);
    }

    @Override
    protected ItemTypeDefViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemTypeDefViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_def_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ItemTypeDefViewHolder holder, int position) {
        final SetTypeDef type = getData().get(position);
        // Compared with ==, so exactly the definitions whose id is mCurrentSetType are checked.
        holder.bind(type.name, type.description, type.id == mCurrentSetType);
        // The listener receives the type id, not the whole definition.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemSetTypeListener) getListener()).select(type.id);
            }
        });
    }
}
