/*
 * Shows booking previews as colored cards in a header/footer-capable list. The instance bind only
 * passes this adapter's date and state flags to the static onBindDataBooking. Other adapters can
 * call that static method with any BookingViewHolder. It picks the card and text colors, then
 * fills the image, time, duration, premium mark, price, tags, state label and subscribe toggle.
 * Row taps and toggle clicks go to an ItemBookingListener.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Contrast;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.booking.BookingState;
import com.nornetia.model.booking.BookingTag;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * The listener given here must implement ItemBookingListener, because binding casts getListener()
 * to that type.
 */
public class ItemBookingAdapter extends HFRecyclerViewAdapter<BookingPreview, ItemBookingAdapter.BookingViewHolder> {

    /**
     * Passed as dataEnabled to the static binder, where it decides whether the date line is
     * VISIBLE or GONE on every row.
     */
    private boolean mDateEnabled;
    /**
     * Lets the state label show, but the label is still hidden under the white-label check, for
     * finished bookings, and in the cases re-decided when the toggle is shown.
     */
    private boolean mStateEnabled;

    /**
     * showBooking fires on any row tap; subscribe gets the bound position, the opposite of the
     * booking's current subscription, and the booking name.
     */
    public interface ItemBookingListener extends BaseRecyclerViewAdapter.ItemBaseListener {
        void showBooking(BookingPreview bookingPreview);
        void subscribe(int position, boolean subscribe, String bookingName);
    }


    public ItemBookingAdapter(long adapterId, Context context, ArrayList<BookingPreview> bookings, boolean dateEnabled, boolean stateEnabled,
                              ItemBookingListener listener) {
        super(adapterId, context);
        mDateEnabled = dateEnabled;
        mStateEnabled = stateEnabled;
        setListener(listener);
        setData(bookings);
    }

    @Override
    public BookingViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_view, parent, false);
        return new BookingViewHolder(v, getContext());
    }

    @Override
    public void onBindDataItemViewHolder(BookingViewHolder viewHolder, int position) {
        // disableStateContext is always false from this adapter, so bookings with
        // nbMaxParticipants of 0 never get a toggle here.
        onBindDataBooking(viewHolder, position, getData().get(position), (ItemBookingListener) getListener(), false, mDateEnabled, mStateEnabled, getContext());
    }

    /**
     * Each call re-sets the visibility, text and listeners of every view it touches, so a recycled
     * holder shows nothing from its previous booking. The position is captured in the toggle
     * callback as it stands at bind time.
     */
    public static void onBindDataBooking(BookingViewHolder viewHolder, int position, final BookingPreview bookingPreview,
                                         final ItemBookingListener listener, boolean disableStateContext, boolean dataEnabled, boolean stateEnabled,
                                         final Context context) {
        // A maximum of 0 participants is read as no limit; such bookings hide the toggle unless
        // disableStateContext is true.
        final boolean isUnlimitedParticipants = bookingPreview.nbMaxParticipants == 0;
        // Supplies the string and color resource ids used by the state label below.
        final BookingPreview.StateContext bookingStateContext = bookingPreview.getStateContext(true);
        // Theme defaults, used as they are when the booking has no color of its own.
        int itemBackgroundColor = ContextCompat.getColor(context, R.color.background_5);
        int iconColor = ContextCompat.getColor(context, R.color.text_4_color);
        int titleColor = ContextCompat.getColor(context, R.color.text_1_color);
        int timeColor = ContextCompat.getColor(context, R.color.text_2_color);
        ContextCompat.getColor(context, R.color.toggle_button_text_selected);
        // With a booking color, null or LIGHT contrast turns title, icon and time white. Any other
        // contrast sets only the time to the theme primary, and dark mode copies it to title and
        // icon; otherwise they keep the theme defaults.
        if (!TextUtils.isEmpty(bookingPreview.color)) {
            itemBackgroundColor = HelpUtils.toColor(bookingPreview.color);
            if (bookingPreview.contrast == null || bookingPreview.contrast == Contrast.LIGHT) {
                titleColor = iconColor = timeColor = Color.WHITE;
            } else {
                timeColor = ContextCompat.getColor(context, R.color.theme_primary);
                if (RemoteSetup.getSetup().isDarkMode()) {
                    titleColor = iconColor = timeColor;
                }
            }
        }
        // The icon color is not applied here; it only tints the duration icon span built below.
        viewHolder.mRootView.setCardBackgroundColor(itemBackgroundColor);
        viewHolder.mNameTextView.setTextColor(titleColor);
        viewHolder.mDurationTextView.setTextColor(timeColor);

        GlideUtils.loadImage(context,
                UIUtils.getMediumWideImageUrl(bookingPreview.getImages()), R.drawable.default_background_large_wide, viewHolder.mImageView, false);
        viewHolder.mNameTextView.setText(bookingPreview.getName());
        // The time text uses the title color, so it follows the same contrast rules as the name.
        viewHolder.mTimeTextView.setText(formatTime(bookingPreview.startedAt, viewHolder.mIs24H, titleColor, context));
        viewHolder.mDateTextView.setText(TimeUnits.dateToMMMDDYYYY(new DateTime(bookingPreview.startedAt)));
        // The date text is always filled, even when the flag hides it.
        viewHolder.mDateTextView.setVisibility(dataEnabled ? View.VISIBLE : View.GONE);

        String formatDuration = bookingPreview.getFormattedDuration(true);
        // Video bookings get the video icon, others the clock icon, both drawn at 14 dp in the
        // icon color.
        ImageSpan iconSpan = UIUtils.createIconSpan(bookingPreview.isVisio ? R.drawable.ic_video : R.drawable.ic_time,
                UIUtils.getDpAsPixels(14), iconColor, context);
        // The leading "i" is only a placeholder character that the ImageSpan replaces, and the
        // space keeps the icon apart from the text; for a duration "1h" the string is "i 1h" and
        // the span covers index 0 to 1.
        String durationString = "i " + formatDuration;
        SpannableString spannable = new SpannableString(durationString);
        spannable.setSpan(iconSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.mDurationTextView.setText(spannable);

        if (bookingPreview.isPremium) {
            viewHolder.mPremiumIconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mPremiumIconView.setVisibility(View.GONE);
        }

        // Price and discount show only for purchasable bookings the user has not subscribed to;
        // the discount view stays GONE when its text is empty.
        if(bookingPreview.isPurchaseEnabled() && !bookingPreview.isSubscribed()) {
            SpannableString price = HelpUtils.getPurchasePrice(bookingPreview.purchase, bookingPreview.club, UIUtils.getDpAsPixels(10), context);
            viewHolder.mPriceTextView.setText(price);
            String discount = bookingPreview.purchase != null && bookingPreview.purchase.credits != null ? null : bookingPreview.purchase.ads;
            viewHolder.mDiscountTextView.setText(discount);
            viewHolder.mPriceTextView.setVisibility(View.VISIBLE);
            viewHolder.mDiscountTextView.setVisibility(!TextUtils.isEmpty(discount) ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.mPriceTextView.setVisibility(View.GONE);
            viewHolder.mDiscountTextView.setVisibility(View.GONE);
        }

        // Category tags show only under this white-label check; setTags also hides the group when
        // the category yields no tags.
        if(HelpUtils.isUjaiWhiteLabel()) {
            setTags(BookingTag.from(bookingPreview.category), viewHolder.mBookingTagsView);
        } else {
            viewHolder.mBookingTagsView.setVisibility(View.GONE);
        }


        // A finished or WAITING booking hides the label; its background is tinted with the state's
        // color resource.
        if (!HelpUtils.isUjaiWhiteLabel() && stateEnabled) {
            viewHolder.mStateTextView.setVisibility(bookingPreview.isFinished() || bookingPreview.state == BookingState.WAITING ?
                    View.GONE : View.VISIBLE);
            viewHolder.mStateTextView.setText(context.getString(bookingStateContext.mStringResId));
            UIUtils.setBackgroundColor(viewHolder.mStateTextView.getBackground(), ContextCompat.getColor(context, bookingStateContext.mColorResId));
        } else {
            viewHolder.mStateTextView.setVisibility(View.GONE);
        }
        /*
          Do not display the subscribe button if the user is a test user or
          if the booking is already finished, open or full, or the participants number
          is unlimited, or no action can be shown
         */

        if (!User.getLoggedUser().isTest && !bookingPreview.isFinished() && !bookingPreview.isFull() && !bookingPreview.isOpen()
                && (!isUnlimitedParticipants || disableStateContext)) {

            // Reached only for non-test users and bookings that are not finished, full or open.
            // The selected text shows the waitlist number when waitIndex is non-empty, a generic
            // waiting text otherwise, or the registered text for any other state.
            if (bookingPreview.canShowAction() && bookingPreview.state != null) {
                final String text;
                if (bookingPreview.state == BookingState.WAITING) {
                    if (!TextUtils.isEmpty(bookingPreview.waitIndex)) {
                        text = context.getString(R.string.waitlist_number, bookingPreview.waitIndex);
                    } else {
                        text = context.getString(R.string.waited);
                    }
                } else {
                    text = context.getString(R.string.registered);
                }
                viewHolder.mButtonView.setSelectedText(text);
                // Purchasable bookings read "details". Under the other white-label check, a
                // maximum of 200 or more reads "participate", so 250 does but 199 reads
                // "register".
                String textUnselected = context.getString(bookingPreview.isPurchaseEnabled() ? R.string.details :
                        HelpUtils.isWellnessPlusWhiteLabel() && bookingPreview.nbMaxParticipants >= 200 ? R.string.participate : R.string.register);
                viewHolder.mButtonView.setUnselectedText(textUnselected);
                // This overrides the check-before-select value the holder set in its constructor,
                // so the value always comes from the booking being bound.
                boolean buttonCheckStubConfigured = bookingPreview.isPurchaseEnabled() || (bookingPreview.isOutboundCallLocation() && !bookingPreview.isSubscribed());
                viewHolder.mButtonView.setOnCheckBeforeSelect(buttonCheckStubConfigured);
                viewHolder.mButtonView.setVisibility(View.VISIBLE);
                viewHolder.mButtonView.setSelected(bookingPreview.isSubscribed());
                // This re-decides the state label set above: ATTENDING hides it, while WAITING now
                // shows it when the state flag is on.
                viewHolder.mStateTextView.setVisibility(HelpUtils.isUjaiWhiteLabel() || !stateEnabled ||
                        bookingPreview.state == BookingState.ATTENDING ? View.GONE : View.VISIBLE);
                // The callback ignores isChecked and asks for the inverse of the model's
                // subscription.
                viewHolder.mButtonView.setOnClickToggleListener((buttonView, isChecked) -> {
                    if (listener != null) {
                        listener.subscribe(position, !bookingPreview.isSubscribed(), bookingPreview.getName());
                    }
                });
            } else {
                // No action can be shown, or the booking has no state.
                viewHolder.mButtonView.setVisibility(View.GONE);
            }
        } else {
            // Test user, or a finished, full or open booking, or an unlimited one without
            // disableStateContext.
            viewHolder.mButtonView.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.showBooking(bookingPreview);
            }
        });
    }

    /**
     * Joins the HH:MM text with a 12-hour suffix only when is24H is false. The first part gets the
     * ItemBookingTime style, the suffix gets ItemBookingTime24h, and both parts get the same
     * color. In 24-hour mode the suffix is empty, so only the first two spans are set.
     */
    private static SpannableString formatTime(DateTime date, boolean is24H, int color24H, Context context) {
        String timeString = TimeUnits.dateTimeToHHMM(date, false);
        String hoursString = !is24H ? TimeUnits.get12HourFormat(date) : "";
        SpannableString spannable = new SpannableString(timeString + hoursString);

        spannable.setSpan(new TextAppearanceSpan(context, R.style.ItemBookingTime), 0,
                timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color24H), 0,
                timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(hoursString)) {
            spannable.setSpan(new TextAppearanceSpan(context, R.style.ItemBookingTime24h), timeString.length(),
                    timeString.length() + hoursString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color24H), timeString.length(),
                    timeString.length() + hoursString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * A null or empty tag list hides the group instead of clearing it.
     */
    private static void setTags(ArrayList<BookingTag> tags, CustomTagGroup bookingTagsView) {
        if (tags != null && tags.size() > 0) {
            bookingTagsView.setTags(tags);
            bookingTagsView.setVisibility(View.VISIBLE);
        } else {
            bookingTagsView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the card views once per inflated row and sizes the image and container from the
     * screen width.
     */
    public static class BookingViewHolder extends BaseRecyclerViewHolder {

        public MaterialCardView mRootView;
        public View mContainerView;
        public ImageView mImageView;
        public AppCompatTextView mTimeTextView;
        public AppCompatTextView mNameTextView;
        public AppCompatTextView mDurationTextView;
        public AppCompatTextView mDateTextView;
        public BackgroundLabelTextView mPriceTextView;
        public BackgroundLabelTextView mDiscountTextView;
        public AppCompatImageView mPremiumIconView;
        public AppCompatTextView mStateTextView;
        public CustomTagGroup mBookingTagsView;
        public ToggleButtonView mButtonView;

        /**
         * Read once when the holder is created, so a later change of the system clock format only
         * reaches newly created holders.
         */
        final boolean mIs24H;

        public BookingViewHolder(@NonNull View v, Context context) {
            super(v);
            mRootView = v.findViewById(R.id.root);
            mContainerView = v.findViewById(R.id.container);
            mImageView = v.findViewById(R.id.image);
            mTimeTextView = v.findViewById(R.id.time);
            mNameTextView = v.findViewById(R.id.name);
            mDurationTextView = v.findViewById(R.id.duration);
            mDateTextView = v.findViewById(R.id.date);
            mPriceTextView = v.findViewById(R.id.price);
            mDiscountTextView = v.findViewById(R.id.discount);
            mPremiumIconView = v.findViewById(R.id.premium);
            mStateTextView = v.findViewById(R.id.state);
            mBookingTagsView = v.findViewById(R.id.tags);
            mButtonView = v.findViewById(R.id.button);
            // The image is a 3.5th of the screen width and the container height is that width
            // divided by 1.3. On a 1080 px screen that gives round(308.57) = 309 px wide and
            // round(237.69) = 238 px high.
            mImageView.getLayoutParams().width = Math.round(UIUtils.getScreenWidth() / 3.5f);
            mContainerView.getLayoutParams().height = Math.round(mImageView.getLayoutParams().width / 1.3f);
            mIs24H = DateFormat.is24HourFormat(MyApplication.getInstance());

            // Initial value only; every bind that shows the toggle replaces it.
            mButtonView.setOnCheckBeforeSelect(HelpUtils.isUjaiWhiteLabel());

            // Gives the price and discount labels their base look with empty text before any
            // booking is bound.
            UIUtils.setAbstractItemPrice("", mPriceTextView, context);
            UIUtils.setAbstractItemDiscount("", mDiscountTextView, context);
            if(HelpUtils.isWellnessPlusWhiteLabel()){
                mButtonView.setTranslucentBackgroundSelect(false);
            }
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }
}
