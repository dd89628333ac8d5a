package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nornetia.R;
import com.nornetia.model.booking.BookingCoach;

/**
 * Coaches to choose from in the booking schedule dialog, the current coach checked. The dialog
 * handles the clicks.
 */
public class ItemCoachFilterAdapter extends HFRecyclerViewAdapter<BookingCoach, ItemClubFilterAdapter.ViewHolder> {

    /**
     * Coach id meaning "every coach": the schedule is then not filtered by coach.
     */
    public static final long ALL_COACHES = -1L;

    /**
     * Starts on every coach, so no row is checked unless a coach's id equals ALL_COACHES.
     */
    private long mCurrentSelectedAuthorId = ALL_COACHES;

    public ItemCoachFilterAdapter(long uniqueId, Context context) {
        super(uniqueId, context);
    }

    public void setCurrentSelectedAuthorId(long authorId) {
        mCurrentSelectedAuthorId = authorId;
        // Full redraw because the check moves from the old coach's row to the new one.
        notifyDataSetChanged();
    }

    @Override
    protected ItemClubFilterAdapter.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        // Reuses the club row and its holder, so both filter dialogs look the same.
        return new ItemClubFilterAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_filter_view, parent, false));
    }

    @Override
    protected void onBindDataItemViewHolder(ItemClubFilterAdapter.ViewHolder holder, int position) {
        holder.bind(getContext(), getData().get(position), mCurrentSelectedAuthorId);
    }
}
