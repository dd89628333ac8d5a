package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.google.PredictionPlace;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Places proposed while the user types a city. The list handles the clicks.
 * <p>
 * The places are not Parcelable, so this adapter holds its list itself instead of extending the
 * Parcelable based adapters.
 */
public class ItemLocationAdapter extends RecyclerView.Adapter<ItemLocationAdapter.ViewHolder> {

    /**
     * The list is held as given; the owner notifies the adapter after changing it.
     */
    private ArrayList<PredictionPlace> mList;

    public ItemLocationAdapter(long uniqueId, Context context, ArrayList<PredictionPlace> places) {
        mList = places;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<PredictionPlace> getData() {
        return mList;
    }

    /**
     * The list has no listener to release; kept so its owner handles it as the other adapters.
     */
    public void removeListeners() {
        // Nothing is held
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the description is shown; no click listener is set here.
        holder.mTitleTextView.setText(mList.get(position).description);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mTitleTextView = v.findViewById(R.id.title);
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }
}
