/*
 * Not an adapter but a holder for booking cards of the diary; the private constructor prevents
 * instances. It only supplies the layout id and the ViewHolder, which ItemGenericAdapter creates
 * for ItemDiaryBooking items. Binding fills the title, the text and the button, and a button click
 * sends the booking URL to an ItemGenericListener.
 */
package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.ItemDiaryBooking;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;

/**
 * Card of the diary proposing to book a class, with its title, text and booking button.
 */
public class ItemDiaryBookingAdapter {

    private ItemDiaryBookingAdapter() {
    }

    public static int getLayoutResId() {
        return R.layout.item_generic_diary_booking_view;
    }

    public static class ViewHolder extends BaseItemGenericRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mContentTextView;
        public AppCompatTextView mButton;

        public ViewHolder(@NonNull View v, float ratio, Context context) {
            // Always one column, so the card width comes from the screen width and the ratio
            // alone.
            super(v, 1, ratio);
            mTitleTextView = v.findViewById(R.id.title);
            mContentTextView = v.findViewById(R.id.subtitle);
            mButton = v.findViewById(R.id.button);
        }

        @Override
        public void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder, GenericItem item, int position,
                                             boolean isEmbedded, BaseRecyclerViewAdapter.ItemBaseListener listener,
                                             Context context) {
            // The cast relies on ItemGenericAdapter routing only ItemDiaryBooking items to this
            // holder, through TYPE_BOOKING.
            ItemDiaryBooking booking = (ItemDiaryBooking) item;
            mTitleTextView.setText(booking.title);
            mContentTextView.setText(booking.content);
            mContentTextView.setVisibility(TextUtils.isEmpty(booking.content) ? View.GONE : View.VISIBLE);
            mButton.setText(booking.btn);
            mButton.setVisibility(TextUtils.isEmpty(booking.btn) ? View.GONE : View.VISIBLE);
            // With a null listener or any other kind of listener, the button's click listener is
            // set to null, which also drops a previous row's one. The position sent is the one at
            // bind time. The card itself gets no click handling here.
            mButton.setOnClickListener(listener instanceof ItemGenericSectionAdapter.ItemGenericListener ?
                    v -> ((ItemGenericSectionAdapter.ItemGenericListener) listener).onClickItem(item, booking.bookingUrl, position) : null);
        }

        @Override
        public void onClearHolder(Context context) {
            super.onClearHolder(context);
            // The base class only clears itemView, so the button's listener has to be cleared here
            // as well.
            mButton.setOnClickListener(null);
        }
    }
}
