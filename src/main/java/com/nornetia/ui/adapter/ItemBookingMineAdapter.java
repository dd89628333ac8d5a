/*
 * Shows the user's bookings grouped by day under sticky date headers. The static builder turns a
 * MineBookingsList into Booking rows. Each row is linked to a Section keyed by the server-format
 * day string, using a map the caller passes in. The adapter exposes its own map through
 * getMapSections. Header ids come from the section index, and a header shows the section date of
 * the row at its position. The given LinearLayoutManager answers whether a position is on screen.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nornetia.R;
import com.nornetia.model.BaseModel;
import com.nornetia.model.DataList;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.booking.MineBookingsList;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

public class ItemBookingMineAdapter extends StickyHeaderRecyclerViewAdapter<BaseModel, BaseRecyclerViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(ItemBookingMineAdapter.class);

    /**
     * Rows with the same section share a header id, so the sticky header groups them.
     */
    public static class Booking extends BaseModel {
        final Section mSection;
        public BookingPreview mBookingPreview;

        Booking(@NonNull BookingPreview bookingPreview, @NonNull Section section) {
            mSection = section;
            mBookingPreview = bookingPreview;
        }

        int getHeaderId() {
            return mSection.mSectionIndex;
        }
    }

    /**
     * The index is the order in which the day first appeared in the map; the date is stored
     * already reformatted for display.
     */
    public static class Section extends BaseModel {
        final int mSectionIndex;
        final String mDate;

        Section(@NonNull String date, int sectionIndex) {
            mSectionIndex = sectionIndex;
            mDate = TimeUnits.dateToEEEEDMMMM(date);
        }
    }

    public static class BookingsList extends DataList<BaseModel> {

    }

    private final LinearLayoutManager mLayoutManager;
    /**
     * Day key to section, kept by the adapter and returned by getMapSections.
     */
    private final ArrayMap<String, Section> mMapSections = new ArrayMap<>();

    /**
     * A booking whose start gives an empty day string is logged and skipped. New sections get
     * map.size() as index, so days A, A, B yield indices 0, 0, 1, and a map reused across calls
     * keeps numbering. Null input gives an empty list with total 0.
     */
    public static BookingsList builder(@Nullable MineBookingsList bookings, @NonNull ArrayMap<String, Section> map) {
        BookingsList bookingsList = new BookingsList();
        bookingsList.items = new ArrayList<>();

        if(bookings != null) {
            for (BookingPreview booking : bookings) {
                String dateServer = TimeUnits.dateTimeToDateServer(booking.startedAt);
                if(!TextUtils.isEmpty(dateServer)) {
                    Section section = map.get(dateServer);
                    if(section == null) {
                        section = new Section(dateServer, map.size());
                        map.put(dateServer, section);
                    }
                    bookingsList.items.add(new Booking(booking, section));
                } else {
                    LogUtils.LOGE(TAG, "Impossible to parse datetime server: " + booking.startedAt);
                }
            }
        }
        // Total counts every input booking, including skipped ones, so it can exceed items.size().
        bookingsList.total = bookings != null ? bookings.size() : 0;
        return bookingsList;
    }



    public ItemBookingMineAdapter(long adapterId, Context context, ArrayList<BaseModel> bookings, LinearLayoutManager layoutManager,
                                  ItemBookingAdapter.ItemBookingListener listener) {
        super(adapterId, context);
        mLayoutManager = layoutManager;
        setListener(listener);
        setData(bookings);
    }


    @Override
    public int getItemCount() {
        // No data set yet counts as zero rows.
        return getData() != null ? getData().size() : 0;
    }

    @Override
    public boolean isPositionVisible(int position) {
        // Inclusive on both ends of the layout manager's first and last visible positions.
        return mLayoutManager.findFirstVisibleItemPosition() <= position &&
                mLayoutManager.findLastVisibleItemPosition() >= position;
    }

    public ArrayMap<String, Section> getMapSections() {
        return mMapSections;
    }


    @Override
    public long getHeaderId(int position) {
        // Positions outside the data get -1. Every item in range is cast to Booking, so the data
        // must hold only Booking rows.
        return position < getData().size() && position >= 0 ? ((Booking) getData().get(position)).getHeaderId() : -1L;
    }

    @Override
    public BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_section_view, parent, false);
        return new BookingHeaderViewHolder(view);
    }

    @Override
    public void onBindStickyDataHeaderViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        // The header text comes from the section of the row at that position.
        Section section = ((Booking) getData().get(position)).mSection;
        final BookingHeaderViewHolder holder = (BookingHeaderViewHolder) viewHolder;
        holder.mSectionNameTextView.setText(section.mDate);
    }

    @Override
    public void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        BookingPreview booking = ((Booking) getData().get(position)).mBookingPreview;
        final BookingViewHolder holder = (BookingViewHolder) viewHolder;

    }

    @Override
    public BookingViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the same card layout as ItemBookingAdapter, so the inherited holder finds every
        // view id.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_view, parent, false);
        return new BookingViewHolder(v, getContext());
    }

    public static class BookingViewHolder extends ItemBookingAdapter.BookingViewHolder {

        BookingViewHolder(@NonNull View v, Context context) {
            super(v, context);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }

    /**
     * Holds the header text view from the section layout.
     */
    public static class BookingHeaderViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mSectionNameTextView;

        BookingHeaderViewHolder(@NonNull View v) {
            super(v);
            mSectionNameTextView = v.findViewById(R.id.name);
        }

        @Override
        public void onClearHolder(Context context) {
        }
    }
}
