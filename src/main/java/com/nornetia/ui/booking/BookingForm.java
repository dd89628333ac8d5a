/*
 * Shows the full details of one booking and lets the user book it, cancel it, buy access to it, or
 * choose a group size and group type. The fragment arguments carry a marshalled BookingPreview,
 * which becomes a provisional mBooking so the title and ids work at once. getBooking then fetches
 * the full booking, and refreshBooking binds every view, snapshots the first result into
 * mInitialBooking, restarts the start-time countdown and rebuilds the bottom bar. User actions
 * queue BookingJob or PurchaseJob work in the background or open external URLs. The results come
 * back as EventBus events, whose handlers reload the booking, show a message or close the form. On
 * exit, the current booking is compared with the first snapshot to decide whether other screens
 * must refresh.
 */
package com.nornetia.ui.booking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.model.Author;
import com.nornetia.model.ContactType;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.Booking;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.booking.BookingState;
import com.nornetia.model.booking.GroupVisibility;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.club.presentation.ClubPresentationFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.BookingDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.NumberPickerDialogFragment;
import com.nornetia.ui.dialog.PurchaseBottomSheetDialogFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.event.BookingNotFoundEvent;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.PurchaseBookingEvent;
import com.nornetia.ui.event.RefreshBookingStateEvent;
import com.nornetia.ui.event.RefreshBookingUpdatedEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.widget.chip.Tag;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceBooking;
import com.nornetia.ui.widget.slice.SliceContacts;
import com.nornetia.ui.widget.slice.SliceCreatedBy;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.widget.slice.SlicePremium;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.ui.widget.text.BackgroundLabelTextView;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.chip.ChipGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

/**
 * Booking detail form built on the shared content form. It is also the link listener for the
 * contact slices, so taps on an address or phone number in the location slice come back to
 * onClickAddressLink and onClickPhoneLink.
 */
public class BookingForm extends ContentFormFragment implements SliceContacts.OnClickLinkListener {

    /*
     * Properties
     */

    private static final String TAG = LogUtils.makeLogTag(BookingForm.class);

    /**
     * Tag this form puts in CloseActivitiesEvent. A form of the same name showing the same booking
     * id, from another instance, closes itself when it receives the event.
     */
    public static final String NAME = "BookingForm";

    /**
     * Argument key under which createBundle stores the marshalled preview bytes and onViewCreated
     * reads them back with BookingPreview.CREATOR.
     */
    public static final String BUNDLE_KEY_BOOKING = "booking";

    // Data
    private Booking mBooking;
    /**
     * Snapshot taken from the first full booking loaded only; later reloads leave it alone. exit
     * compares it with mBooking and stays silent while it is null, which is the case when no load
     * has succeeded yet.
     */
    private Booking mInitialBooking;

    // Default data views
    private AppCompatTextView mTitleTextView;
    private SlicePremium mPremiumView;
    /**
     * Made visible and wired in refreshBooking only when the booking offers external calendars;
     * this class never hides it again.
     */
    private View mExternalCalendarButton;
    /**
     * Shows either the street address or the user's outbound-call phone number, depending on the
     * location type chosen in refreshBooking.
     */
    private SliceContacts mLocationView;
    private AppCompatTextView mDescriptionTextView;
    private SliceText mEquipmentsTextView;
    private BackgroundLabelTextView mStateTextView;
    private AppCompatTextView mScheduleIndicationTextView;
    private SliceInfoBar mCharacteristicsView;
    private ChipGroup mTagsView;
    private SliceCreatedBy mCreatedByView;
    /**
     * Lives in the bottom layout, so it is bound in bindChildFormBottom, not bindChildForm. It
     * holds both the place count (value) and the group type pickers.
     */
    private SliceBooking mBookingCountView;
    /**
     * Video-session icon, shown only when the loaded booking has isVisio set.
     */
    private View mIconVisioView;

    /**
     * Computed once in onViewCreated from the theme accent color. Every schedule indication,
     * whether countdown, started, finished or starts-on, reuses it.
     */
    private int mColorScheduleIndicationText;
    /**
     * Timer that rewrites the schedule indication every second until the start. refreshBooking
     * cancels any previous timer before making a new one, and exit cancels it and clears the
     * field.
     */
    private CountDownTimer mCountDownTimer;

    // Instance

    public static Bundle createBundle(BookingPreview bookingPreview) {
        // Convenience form that stores -1L as the notification id.
        return createBundle(bookingPreview, -1L);
    }

    /**
     * Builds the arguments newInstance expects. The preview is copied through its copy constructor
     * before being marshalled to bytes, and the notification id goes under the literal key
     * "notif_id".
     */
    public static Bundle createBundle(BookingPreview bookingPreview, long notificationId) {
        Bundle bundle = new Bundle();
        // Stored as a byte array rather than a Parcelable, so onViewCreated must unmarshall it
        // with the matching CREATOR.
        bundle.putByteArray(BUNDLE_KEY_BOOKING, ParcelableUtils.marshall(new BookingPreview(bookingPreview)));
        bundle.putLong("notif_id", notificationId);
        return bundle;
    }

    /**
     * Attaches the bundle unchanged. The bundle should come from createBundle, because
     * onViewCreated unmarshalls BUNDLE_KEY_BOOKING without a null check.
     */
    public static BookingForm newInstance(Bundle bundle) {
        BookingForm bookingForm = new BookingForm();
        bookingForm.setArguments(bundle);
        return bookingForm;
    }

    /*
     * UI
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get the arguments passed to this fragment
        Bundle bundle = getArguments();

        // Preview
        BookingPreview bookingPreview = (BookingPreview) ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_BOOKING), BookingPreview.CREATOR);
        // The provisional booking is built before super.onViewCreated so that its id and name
        // exist right away. The id feeds the CloseActivitiesEvent posted after the base view
        // loads, which closes other open forms of the same booking; the handler skips the sender
        // by comparing mUniqueId.
        mBooking = new Booking(bookingPreview);

        // Load base view
        super.onViewCreated(view, savedInstanceState);

        // Close potential previous same event forms
        EventBus.getDefault()
                .post(new CloseActivitiesEvent(mUniqueId, mBooking.id, -1L, new String[]{NAME}));

        // Title
        setTitle(mBooking.getName());
        // The view fields are set by bindChildForm, which the base view load triggers, so they are
        // used only after super.onViewCreated. The preview name fills the title until the full
        // booking arrives.
        mTitleTextView.setText(mBooking.getName());

        // Description
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Equipments
        mEquipmentsTextView.setTitle(getString(R.string.class_material));

        // Schedule indication
        int colorAccent = ColorUtils.getThemeAccent1Color(getContext());
        // When ColorUtils reports contrast activated for white on the accent color, the darker
        // text_9_color is used; otherwise the indication text is white.
        mColorScheduleIndicationText = (ColorUtils.isContrastActivated(colorAccent, Color.WHITE, getContext())) ?
                ContextCompat.getColor(getContext(), R.color.text_9_color) :
                Color.WHITE;
        mScheduleIndicationTextView.setTextColor(mColorScheduleIndicationText);

        // Count number
        mBookingCountView.setValueClickListener(new View.OnClickListener() {
            // Opens a number picker for the place count, starting at the current value and bounded
            // by the booking's minimum and maximum bookable amounts, passed as strings.
            @Override
            public void onClick(View view) {
                // The multi-clicks filter stops a quick double tap from opening two pickers.
                if (mMultiClicksFilter.isClickEnable()) {
                    NumberPickerDialogFragment.Builder builder = new NumberPickerDialogFragment.Builder(getActivity());
                    // The dialog is held only weakly in mCurrentDialogFragment, the same slot that
                    // the other dialogs of this form use.
                    mCurrentDialogFragment = new WeakReference<>(
                            builder.setTitle(getString(R.string.places_count))
                                    .setup(
                                            mBookingCountView.getValue(),
                                            Integer.toString(mBooking.getMinAvailableToBook()),
                                            Integer.toString(mBooking.getMaxAvailableToBook()),
                                            null,
                                            null,
                                            null,
                                            false,
                                            null
                                    )
                                    .setOnActionDialogSelectedListener(
                                            new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                                // Dismissing, cancelling or clearing leaves the
                                                // chosen quantity as it was.
                                                @Override
                                                public void onNegativeClick() {

                                                }

                                                @Override
                                                public void onPositiveClick(String number, boolean hideQuantity) {
                                                    // The text is parsed with HelpUtils.toInt and
                                                    // written onto the purchase. The value, the plural
                                                    // scale and the bottom bar all read
                                                    // purchase.getQuantity, so all three are refreshed.
                                                    // For example, picking "3" shows "3", selects the
                                                    // plural form for 3 and reprices the buy button.
                                                    mBooking.purchase.quantity = HelpUtils.toInt(number);
                                                    refreshGroupCount();
                                                    refreshGroupScale();
                                                    // Rebuilt because the group buy button label is
                                                    // priced from the quantity.
                                                    setBottomBarButtons();

                                                }

                                                @Override
                                                public void onCancelClick() {

                                                }

                                                @Override
                                                public void onClearClick(boolean hideQuantity) {

                                                }
                                            }
                                    )
                                    .create()
                    );
                }
            }
        });

        // Type
        mBookingCountView.setTypeClickListener(new View.OnClickListener() {
            // Opens a list of GroupVisibility values. Index 1 is taken to mean a private group and
            // index 0 the other choice, matching the current selection set from
            // purchase.privateGroup.
            @Override
            public void onClick(View view) {
                if (mMultiClicksFilter.isClickEnable()) {
                    ListDialogFragment.Builder builder = new ListDialogFragment.Builder(getActivity());
                    mCurrentDialogFragment = new WeakReference<>(
                            builder.setTitle(getString(R.string.book_type))
                                    .setItems(GroupVisibility.toStringArray(), GroupVisibility.getValues())
                                    .setCurrentSelection(mBooking.purchase.privateGroup ? 1 : 0)
                                    .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                        @Override
                                        public void onChoiceSelected(int choice) {
                                            // Any choice other than 1 clears privateGroup.
                                            // refreshGroupType then hides the quantity picker for
                                            // a private group and shows the new type text.
                                            mBooking.purchase.privateGroup = choice == 1;
                                            refreshGroupType();
                                            setBottomBarButtons();
                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }

                                        @Override
                                        public void onClearClick() {

                                        }
                                    })
                                    .create()
                    );
                }
            }
        });

        // Loading process
        startDataLoading();
    }

    /**
     * Main content layout inflated by the base form; bindChildForm looks up its views.
     */
    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.booking_form;
    }

    /**
     * Bottom layout holding the booking count slice, bound in bindChildFormBottom.
     */
    @Override
    protected int getChildFormBottomLayoutResource() {
        return R.layout.form_bottom_booking;
    }

    /**
     * Binds every main-layout view field. These must exist before refreshBooking runs, because
     * refreshBooking writes to all of them without null checks.
     */
    @Override
    protected void bindChildForm(View view) {
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mPremiumView = view.findViewById(R.id.premium);
        mLocationView = (SliceContacts) view.findViewById(R.id.location);
        mExternalCalendarButton = view.findViewById(R.id.calendar);
        mStateTextView = (BackgroundLabelTextView) view.findViewById(R.id.state);
        mDescriptionTextView = (AppCompatTextView) view.findViewById(R.id.description);
        mCharacteristicsView = (SliceInfoBar) view.findViewById(R.id.characteristics);
        mCreatedByView = (SliceCreatedBy) view.findViewById(R.id.created_by);
        mScheduleIndicationTextView = (AppCompatTextView) view.findViewById(R.id.schedule_indication);
        mTagsView = (ChipGroup) view.findViewById(R.id.tags);
        mEquipmentsTextView = (SliceText) view.findViewById(R.id.equipments);
        mIconVisioView = view.findViewById(R.id.icon);
    }

    /**
     * The super call comes first so the base form binds its own bottom bar views before the count
     * slice is looked up.
     */
    @Override
    protected void bindChildFormBottom(View view) {
        super.bindChildFormBottom(view);

        mBookingCountView = (SliceBooking) view.findViewById(R.id.booking);
    }

    /**
     * Reacts only when the completed purchase is this booking's SKU, so purchases of other
     * products are ignored. It marks the booking purchased, rebuilds the bottom bar and tells
     * other screens through PurchaseBookingEvent.
     */
    @Override
    protected void onPurchaseSuccessful(String productId) {
        if (mBooking.purchase != null && StringUtils.equals(mBooking.purchase.sku, productId)) {
            mBooking.setPurchaseSuccessful();
            setBottomBarButtons();
            EventBus.getDefault().post(new PurchaseBookingEvent(mUniqueId, mBooking.id));
            showTipMessage(getString(R.string.purchase_successful));
        }
    }

    /**
     * Other screens are told about the new state only when a full booking was loaded and it now
     * differs from the first snapshot. This reads mBooking.club.id, so the booking must have a
     * club at that point.
     */
    @Override
    public void exit() {
        if (mInitialBooking != null && mBooking != null && !mInitialBooking.equals(mBooking)) {
            EventBus.getDefault()
                    .post(new RefreshBookingStateEvent(mUniqueId, mBooking.club.id, mBooking.id, mBooking.state));
        }

        // Cancelling stops ticks from writing into views after leaving, and clearing the field
        // keeps refreshBooking from cancelling it again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Normal
        super.exit();
    }

    /**
     * Retry after a connection failure simply fetches the booking again.
     */
    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBooking();
            }
        };
    }

    /**
     * The base form's main button uses the same reload as the retry button.
     */
    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        return getOnClickRetryConnectionListener();
    }

    /*
     * DATA TREATMENT
     */

    @Override
    protected void startDataLoading() {
        // Booking
        getBooking();
    }

    /**
     * Requests the full booking only when connectivity is available; otherwise it sends nothing
     * and changes nothing. A preview without a club sends -1L as the club id. The pending request
     * is kept in mNetworkPendingGetRequest.
     */
    private void getBooking() {
        if (isConnectivityAvailable()) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBooking()
                    .getBooking(
                            new RestApiBooking.OnGetBookingListener() {
                                @Override
                                public void onResult(Booking booking) {
                                    // The isAdded check drops results that arrive after the
                                    // fragment has left its activity, when getString and the views
                                    // could no longer be used.
                                    if (isAdded()) {
                                        LOGD(TAG, "Successful to getBooking() #" + mBooking.id);
                                        // Any open dialog, such as the waiting popup from a
                                        // subscribe or an unsubscribe, is closed before the fresh
                                        // booking is bound.
                                        destroyCurrentDialog();
                                        refreshBooking(booking);
                                    }
                                }

                                @Override
                                public void onFailure(GenericException exception) {
                                    if (isAdded()) {
                                        LOGE(TAG, "Failed to getBooking() #" + mBooking.id + " " + exception.toString(),
                                                exception);
                                        destroyCurrentDialog();

                                        // A 404 means the booking no longer exists: a tip is
                                        // shown, other forms of the booking are told, and this one
                                        // exits. Any other failure reports failed data treatment
                                        // to the base form, whose retry listener calls getBooking
                                        // again.
                                        if (exception.getStatusCode() == 404) {
                                            // Custom not found
                                            showTipMessage(getString(R.string.booking_not_found));
                                            // Without a club id the BookingNotFoundEvent is not
                                            // posted, but the form still exits.
                                            if (mBooking.club != null) {
                                                EventBus.getDefault()
                                                        .post(new BookingNotFoundEvent(mUniqueId,
                                                                mBooking.club.id, mBooking.id));
                                            }

                                            exit();
                                        } else {
                                            adviseDataTreatment(false);
                                        }
                                    }
                                }
                            },
                            mBooking.club != null ? mBooking.club.id : -1L,
                            mBooking.id,
                            false
                    );
        }
    }

    /**
     * Replaces mBooking with the server object, so any local edits (quantity, group type, phone
     * number) are overwritten by server values. All binding is wrapped in the try, so a failure
     * anywhere logs, goes to Crashlytics and reports failed data treatment instead of success.
     */
    private void refreshBooking(Booking booking) {
        mBooking = booking;

        if (mInitialBooking == null) {
            // Only the first load creates the snapshot, so exit compares against the booking as
            // first shown, not as last reloaded.
            mInitialBooking = new Booking(mBooking);
        }

        try {
            // Title
            mTitleTextView.setText(mBooking.getName());
            setTitle(mBooking.getName());
            // Premium banner driven by needSubscription, with the subscriptions info as its
            // detail.
            mPremiumView.setContent(mBooking.needSubscription, getString(R.string.premium), mBooking.subscriptionsInfo);

            // Location
            if (mBooking.isExternalCalendarsAvailable()) {
                mExternalCalendarButton.setVisibility(View.VISIBLE);
                mExternalCalendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insertIntoExternalCalendar();
                    }
                });
            }
            // An address is shown for a physical location. A phone number is shown only for an
            // outbound call that has a non-empty number, is subscribed and is not finished. In any
            // other case the slice is left as it was.
            if (mBooking.isPhysicalLocation()) {
                mLocationView.setTitle(getString(R.string.location));
                mLocationView.setContact(mBooking.location.location, ContactType.ADDRESS, this);
                mLocationView.setVisibility(View.VISIBLE);
            } else if (mBooking.isOutboundCallLocation() && !TextUtils.isEmpty(mBooking.location.location) && mBooking
                    .isSubscribed() && !mBooking.isFinished()) {
                mLocationView.setTitle(getString(R.string.your_number));
                mLocationView.setContact(mBooking.location.location, ContactType.PHONE, this);
                mLocationView.setVisibility(View.VISIBLE);
            }

            // Description
            mDescriptionTextView.setText(CompatUtils.fromHtml(mBooking.getDescription()));
            // Description is rendered as HTML, with links tappable through the movement method set
            // in onViewCreated, and hidden when empty.
            mDescriptionTextView.setVisibility(TextUtils.isEmpty(mBooking.getDescription()) ? View.GONE : View.VISIBLE);

            // Tags
            ArrayList<Tag> tags = mBooking.getTags();
            // Tags come from the booking and are laid out into the chip group by the base form's
            // setTags.
            setTags(tags, mTagsView, null);

            // Equipments
            mEquipmentsTextView.setInfo(mBooking.material);

            // State
            refreshBookingState();

            // Icon visio
            mIconVisioView.setVisibility(mBooking.isVisio ? View.VISIBLE : View.GONE);

            // Characteristics
            if (HelpUtils.isUjaiWhiteLabel()) {
                // White-label layout always shows four characteristics: level, duration, format
                // and participants. A "-" stands in when the level or format is missing.
                mCharacteristicsView.setInfo(R.id.characteristic_level, getString(R.string.level),
                        mBooking.level != null && !TextUtils.isEmpty(mBooking.level.name) ?
                                mBooking.level.name :
                                "-");
                mCharacteristicsView.setInfo(R.id.characteristic_duration, getString(R.string.duration),
                        mBooking.getFormattedDuration(true));
                mCharacteristicsView.setInfo(R.id.characteristic_format, getString(R.string.format),
                        !TextUtils.isEmpty(mBooking.format) ? mBooking.format : "-");
                mCharacteristicsView.setInfo(R.id.characteristic_participants, getString(R.string.participants),
                        mBooking.getParticipantsCount());
            } else {
                // Default layout always shows duration. The room is shown only for a custom
                // location, and participants only when available places are not hidden.
                mCharacteristicsView.setInfo(R.id.characteristic_duration, getString(R.string.duration),
                        mBooking.getFormattedDuration(true));
                if (mBooking.isCustomLocation()) {
                    // The room row becomes tappable only when the room text is non-empty. The tap
                    // opens a dialog repeating the full room text.
                    mCharacteristicsView.setInfo(R.id.characteristic_room, getString(R.string.room),
                            !TextUtils.isEmpty(mBooking.location.location) ? mBooking.location.location : "-",
                            !TextUtils.isEmpty(mBooking.location.location) ?
                                    new View.OnClickListener() { // Action
                                        @Override
                                        public void onClick(View view) {
                                            if (mMultiClicksFilter.isClickEnable()) {
                                                AlertDialogFragment.Builder builder =
                                                        new AlertDialogFragment.Builder(getActivity());
                                                mCurrentDialogFragment = new WeakReference<>(
                                                        builder.setTitle(getString(R.string.room))
                                                                .setContent(mBooking.location.location)
                                                                .setPositiveButtonText(getString(R.string.ok))
                                                                .setOnActionDialogSelectedListener(
                                                                        new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                                            @Override
                                                                            public void onPositiveClick() {

                                                                            }

                                                                            @Override
                                                                            public void onNegativeClick() {

                                                                            }

                                                                            @Override
                                                                            public void onCancelClick() {

                                                                            }
                                                                        }
                                                                )
                                                                .create()

                                                );
                                            }
                                        }
                                    } :
                                    null
                    );
                }
                // When hideAvailablePlaces is set, this row is simply not written, so the
                // participants count is not updated.
                if (!mBooking.hideAvailablePlaces) {
                    mCharacteristicsView.setInfo(R.id.characteristic_participants, getString(R.string.participants),
                            mBooking.getParticipantsCount());
                }
            }

            // Images
            setImages(UIUtils.getLargeWideImageUrl(booking.getImages()));

            // Schedule indication
            if (mCountDownTimer != null) {
                // The previous timer is stopped so that repeated reloads never leave two timers
                // writing the same indication.
                mCountDownTimer.cancel();
            }

            // Three cases. Subscribed and not finished gives a live countdown. Subscribed and
            // finished gives "finished". Not subscribed gives "starts on" with the date and time.
            if (mBooking.isSubscribed()) {
                if (!mBooking.isFinished()) {
                    // The duration is the start time minus now in milliseconds, ticking every
                    // second. For example, a start 90 seconds away gives 90000 ms. If the start
                    // has already passed, the duration is not positive and CountDownTimer.start
                    // calls onFinish at once, which shows "started".
                    mCountDownTimer = new CountDownTimer(mBooking.startedAt.getMillis() - DateTime.now().getMillis(),
                            1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Ticks can arrive after the fragment detaches, so nothing is written
                            // once there is no context.
                            if (getContext() != null && mBooking != null) {
                                mScheduleIndicationTextView.setText(UIUtils.formatIndication(
                                        mColorScheduleIndicationText,
                                        HelpUtils.getLiveStartingInfo(mBooking.startedAt, millisUntilFinished,
                                                getContext()).toLowerCase(),
                                        UIUtils.getDpAsPixels(24),
                                        R.drawable.ic_calendar,
                                        getContext()
                                ));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (getContext() != null && mBooking != null) {
                                mScheduleIndicationTextView.setText(UIUtils.formatIndication(
                                        mColorScheduleIndicationText,
                                        getString(R.string.started).toLowerCase(),
                                        UIUtils.getDpAsPixels(24),
                                        R.drawable.ic_calendar,
                                        getContext()
                                ));
                                // The unregister button is offered only before the start time, so
                                // the bar is rebuilt when the countdown reaches the start.
                                setBottomBarButtons();
                            }
                        }
                    }.start();
                } else {
                    mScheduleIndicationTextView.setText(UIUtils.formatIndication(
                            mColorScheduleIndicationText,
                            getString(R.string.finished).toLowerCase(),
                            UIUtils.getDpAsPixels(24),
                            R.drawable.ic_calendar,
                            getContext()
                    ));
                }
            } else {
                mScheduleIndicationTextView.setText(UIUtils.formatIndication(
                        mColorScheduleIndicationText,
                        getString(
                                R.string.starts_on,
                                TimeUnits.dateToEEEEDMMMYYY(mBooking.startedAt),
                                TimeUnits.dateTimeToHHMM(mBooking.startedAt, true)
                        ),
                        UIUtils.getDpAsPixels(24),
                        R.drawable.ic_calendar,
                        getContext()

                ));
            }

            // Author
            Author author = mBooking.coach;
            // The coach is credited as "animated by". Under the white label that wording is kept
            // even when there is no coach. Otherwise the club is credited as "proposed by".
            String titleAuthor;
            if (author != null || HelpUtils.isUjaiWhiteLabel()) {
                titleAuthor = getString(R.string.animated_by_someone);
            } else {
                author = mBooking.club;
                titleAuthor = getString(R.string.proposed_by_someone);
            }

            mCreatedByView.setTitle(titleAuthor);
            mCreatedByView.setAuthor(author, this);

            // Booking count
            mBookingCountView.setTypeVisibility(mBooking.privateGroupEnabled ? View.VISIBLE : View.GONE);
            // Type and value pickers follow the booking's group options. With private groups
            // enabled, refreshGroupType below overrides this value visibility from the chosen
            // group type.
            mBookingCountView.setValueVisibility(mBooking.multipleBookingEnabled ? View.VISIBLE : View.GONE);
            // The whole bottom form area appears only when at least one group option is enabled.
            mChildFormBottom.setVisibility(
                    mBooking.privateGroupEnabled || mBooking.multipleBookingEnabled ? View.VISIBLE : View.GONE);
            // Once the booking is purchased, quantity and type are locked.
            mBookingCountView.setValueEnabled(!mBooking.isPurchased());
            mBookingCountView.setTypeEnabled(!mBooking.isPurchased());
            // Count and scale are refreshed before type, so the type refresh has the final say on
            // whether the value picker is visible.
            refreshGroupCount();
            refreshGroupScale();
            refreshGroupType();

            // Bottom
            setBottomBarButtons();

            // Reached only when every binding step succeeded.
            adviseDataTreatment(true);
        } catch (Exception e) {
            LOGE(TAG, "refreshBooking() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    /**
     * The state label appears only for unfinished bookings that allow state and participants to be
     * shown; otherwise it is hidden.
     */
    private void refreshBookingState() {
        if (!mBooking.isFinished() && mBooking.canShowStateAndParticipants()) {
            UIUtils.setAbstractItemState(mBooking, mStateTextView, getContext());
            mStateTextView.setVisibility(View.VISIBLE);
        } else {
            mStateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when private groups are enabled. The quantity picker shows only for a non-private
     * purchase, and the type text is empty when there is no purchase.
     */
    private void refreshGroupType() {
        if (mBooking.privateGroupEnabled) {
            mBookingCountView.setValueVisibility(
                    mBooking.purchase != null && !mBooking.purchase.privateGroup ? View.VISIBLE : View.GONE);
            mBookingCountView.setType(
                    mBooking.purchase != null ? GroupVisibility.fromBoolean(mBooking.purchase.privateGroup).toString() :
                            "");
        }
    }

    /**
     * Shows the purchase quantity as text, or an empty string when there is no purchase, and only
     * when multiple booking is enabled.
     */
    private void refreshGroupCount() {
        if (mBooking.multipleBookingEnabled) {
            mBookingCountView.setValue(mBooking.purchase != null ? Integer.toString(mBooking.purchase.getQuantity()) : "");
        }
    }

    /**
     * The quantity picks the plural form. The "booked" plurals are used once the booking can no
     * longer be subscribed to. For example, a quantity of 1 gives the singular form.
     */
    private void refreshGroupScale() {
        if (mBooking.multipleBookingEnabled) {
            mBookingCountView.setScale(
                    mBooking.purchase != null ?
                            getResources().getQuantityString(
                                    mBooking.canSubscribe() ? R.plurals.booking_group_scale : R.plurals.booking_group_scale_booked,
                                    mBooking.purchase.getQuantity()
                            ) :
                            ""
            );
        }
    }

    /**
     * Clears first so that each rebuild starts from an empty bar, and always hides the round
     * button. No button is added unless the club membership is SUCCESS and the booking is not
     * finished. This reads mBooking.club, so the club must be set.
     */
    @Override
    protected void setBottomBarButtons() {
        clearBottomBarButtons();

        setBottomBarRoundButtonVisibility(View.GONE);

        if (mBooking.club.membership == ClubMembership.SUCCESS && !mBooking.isFinished()) {
            // Invite friends
            if (!mBooking.isCallLocation() && mBooking.club.getSponsorshipClass() != null) {
                // Invite appears only for bookings that are not call sessions and whose club has a
                // sponsorship class.
                setBottomBarButton(
                        R.id.bottom_bar_invite_button,
                        getString(R.string.invite_friend),
                        view -> inviteFriend()
                );
            }

            // Is sub
            if (mBooking.isSubscribed()) {
                // Not finished
                if (!mBooking.isFinished()) {
                    // Unsubscribe
                    if (DateTime.now().getMillis() < mBooking.startedAt.getMillis()) {
                        // Unregister is offered strictly before the start time; the countdown's
                        // onFinish rebuilds the bar to remove it.
                        setBottomBarButton(
                                R.id.bottom_bar_booking_button,
                                getString(R.string.unregister),
                                view -> unsubscribe()
                        );
                    }

                    // Inbound call
                    if (mBooking.isInboundCallLocation()) {
                        // The call button is always shown for inbound calls, but dialling happens
                        // only between the start and end times inclusive. Outside that window a
                        // tip explains that calling is not allowed.
                        setBottomBarButton(
                                R.id.bottom_bar_call_button,
                                getString(R.string.call),
                                view -> {
                                    if (mBooking.startedAt.getMillis() <= DateTime.now()
                                            .getMillis() && mBooking.endedAt.getMillis() >= DateTime.now()
                                            .getMillis()) {
                                        HelpUtils.openDial(this, mBooking.location.location);
                                    } else {
                                        showTipMessage(getString(R.string.booking_outbound_forbidden));
                                    }
                                }

                        );
                    }
                }
            } else {
                // Not full or open
                if (!mBooking.isFull() && !mBooking.isOpen()) {
                    // Can subscribe
                    if (mBooking.canSubscribe()) {
                        // Premium => if full access item => Purchase validated
                        if (!HelpUtils.isFullAccessItem(mBooking.purchase, mBooking.needSubscription, mBooking.subscriptionsUrl)) {
                            // Not having full access to the item leads to an unlock button with
                            // purchase ads from HelpUtils. Its click opens the purchase sheet
                            // instead of booking.
                            setBottomBarButton(
                                    R.id.bottom_bar_unlock_button,
                                    getString(R.string.unlock),
                                    -1,
                                    HelpUtils.getPurchaseAds(mBooking.purchase, mBooking.getAuthor()),
                                    view -> unlockContent()
                            );
                        } else {
                            // Book
                            setBottomBarButton(
                                    R.id.bottom_bar_booking_button,
                                    (HelpUtils.isWellnessPlusWhiteLabel() && mBooking.nbMaxParticipants >= 200) ?
                                            getString(R.string.participate) :
                                            getString(R.string.register),
                                    mBooking.canSubscribeOnWaitingList() ?
                                            getString(R.string.booking_waiting_list).toLowerCase() :
                                            null,
                                    view -> subscribe()
                            );
                        }
                    } else {
                        // Group
                        if (mBooking.multipleBookingEnabled || mBooking.privateGroupEnabled) {
                            // Bookings with group options that cannot be subscribed to directly
                            // show a buy button priced by getPriceFromQuantity for the current
                            // quantity.
                            setBottomBarButton(
                                    R.id.bottom_bar_booking_button,
                                    getString(R.string.buy_at, mBooking.getPriceFromQuantity()),
                                    view -> subscribe()
                            );
                        } else {
                            // Same label rule as the direct booking button: "participate" for the
                            // wellness white label when at least 200 participants are allowed,
                            // "register" otherwise, with a waiting-list subtitle when waiting-list
                            // booking is possible.
                            setBottomBarButton(
                                    R.id.bottom_bar_booking_button,
                                    (HelpUtils.isWellnessPlusWhiteLabel() && mBooking.nbMaxParticipants >= 200) ?
                                            getString(R.string.participate) :
                                            getString(R.string.register),
                                    mBooking.canSubscribeOnWaitingList() ?
                                            getString(R.string.booking_waiting_list).toLowerCase() :
                                            null,
                                    view -> subscribe()
                            );
                        }
                    }
                }
            }
        }

        // Visibility
        refreshBottomBarVisibility();
    }

    /**
     * Opens the sponsorship presentation for this booking, sliding in from the bottom.
     */
    private void inviteFriend() {
        UIUtils.startActivityBottomToTop(
                this,
                GenericActivity.newInstance(
                        GenericActivity.GenericType.SPONSORSHIP_PRESENTATION,
                        SponsorshipFragment.createBundle(SponsorshipFragment.Type.BOOKING_SPONSORSHIP, mBooking)
                )
        );
    }

    /**
     * The dialog lists the booking's calendar targets. The chosen item is mapped to an action, and
     * the matching Google or Outlook URL is opened; any other action does nothing.
     */
    private void insertIntoExternalCalendar() {
        // Open dialog
        new BookingDialogFragment.Builder(getActivity(), mBooking.calendar)
                .setOnActionDialogSelectedListener(
                        itemId -> {

                            // getAction turns the dialog's item id into the calendar action.
                            switch (BookingDialogFragment.getAction(itemId)) {
                                case GOOGLE:
                                    HelpUtils.openUrl(getActivity(), mBooking.calendar.google);
                                    break;
                                case OUTLOOK:
                                    HelpUtils.openUrl(getActivity(), mBooking.calendar.outlook);
                                    break;
                            }
                        }
                )
                .create();
    }

    /**
     * For outbound calls, the click filter is reset because its check was just used here, and
     * onClickPhoneLink runs its own check to ask for the number. With a purchase URL, the URL is
     * opened with quantity (1 for a private group) and private_group added; for example, quantity
     * 3 and not private adds quantity=3 and private_group=0. Otherwise a subscribe job is queued.
     */
    private void subscribe() {
        // Check validation
        if (mBooking != null && mMultiClicksFilter.isClickEnable()) {
            // Outbound ?
            if (mBooking.isOutboundCallLocation()) {
                // Reset clicks
                mMultiClicksFilter.reset();

                // Ask for num
                onClickPhoneLink("");
            } else if (NetworkUtils.isConnectivityAvailable()) {
                // Register
                if (mBooking.purchase != null && !TextUtils.isEmpty(mBooking.purchase.url)) {
                    // Format url according to attributes
                    HelpUtils.openUrl(
                            this,
                            NetworkUtils.formatUrlParameters(
                                    NetworkUtils.formatUrlParameters(
                                            NetworkUtils.formatUrlParameters(mBooking.purchase.url),
                                            "quantity", !mBooking.purchase.privateGroup ?
                                                    mBooking.purchase.getQuantity() :
                                                    1
                                    ),
                                    "private_group", mBooking.purchase.privateGroup ? "1" : "0"
                            )
                    );
                } else {
                    // The waiting popup stays up until the SubscribeEventJob handler closes it.
                    // The job is told whether the state is CAN_WAITING and that this is not an
                    // update.
                    showWaitingPopup();
                    MyApplication.getInstance()
                            .getJobManager()
                            .addJobInBackground(
                                    BookingJob.subscribe(
                                            mUniqueId,
                                            mBooking.club,
                                            mBooking.getName(),
                                            mBooking.id,
                                            mBooking.state == BookingState.CAN_WAITING,
                                            false,
                                            mBooking.getPhoneNumber(),
                                            false
                                    )
                            );
                }
            } else { // No Internet connection
                // Without connectivity nothing is queued and only an error message appears.
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    /**
     * Called from the phone number dialog, so it skips the click filter, which that dialog has
     * already checked. isUpdate is true when the user is already subscribed, and the
     * SubscribeEventJob handler then shows the update tip instead of the booking message.
     */
    private void subscribe(boolean isUpdate) {
        if (mBooking != null) {
            if (NetworkUtils.isConnectivityAvailable()) {
                showWaitingPopup();
                MyApplication.getInstance()
                        .getJobManager()
                        .addJobInBackground(
                                BookingJob.subscribe(
                                        mUniqueId,
                                        mBooking.club,
                                        mBooking.getName(),
                                        mBooking.id,
                                        mBooking.state == BookingState.CAN_WAITING,
                                        false,
                                        mBooking.getPhoneNumber(),
                                        isUpdate
                                )
                        );
            } else { // No Internet connection
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    /**
     * Asks for confirmation with the booking name and start time before queueing an unsubscribe
     * job. The job is told whether the booking is in the WAITING state, and its result arrives as
     * UnsubscribeEventJob.
     */
    private void unsubscribe() {
        // Check validation
        if (mBooking != null && mMultiClicksFilter.isClickEnable()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(
                    builder.setContent(getString(R.string.club_profile_to_unregister_booking,
                            mBooking.getName(),
                            TimeUnits.dateTimeToHHMM(mBooking.startedAt)
                    ))
                            .setPositiveButtonText(getString(R.string.unregister))
                            .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                            .setNegativeButtonText(getString(R.string.cancel))
                            .setOnActionDialogSelectedListener(
                                    new AlertDialogFragment.OnActionDialogSelectedListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // Connectivity is checked when the user confirms, not
                                            // when the dialog opens.
                                            if (NetworkUtils.isConnectivityAvailable()) {
                                                showWaitingPopup();
                                                MyApplication.getInstance()
                                                        .getJobManager()
                                                        .addJobInBackground(
                                                                BookingJob.unsubscribe(
                                                                        mUniqueId,
                                                                        mBooking.club,
                                                                        mBooking.getName(),
                                                                        mBooking.id,
                                                                        mBooking.state == BookingState.WAITING,
                                                                        false
                                                                )
                                                        );
                                            } else { // No Internet connection
                                                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                                            }
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }
                                    }
                            )
                            .create()

            );
        }
    }

    /*
     * SIMPLE BILLING
     */

    @Override
    protected boolean isBillingEnable() {
        // Turns on the base form's billing, which the onPurchaseSuccessful callback and
        // mBillingManager.purchaseInApp in unlockContent rely on.
        return true;
    }

    // EVENT

    private void showMessageAfterBookingSubscription(boolean isSuccessful, int errorCode, String bookingName, String successMessage, String errorMessage, boolean hasToRegisterToFcm) {
        // Close waiting dialog
        destroyCurrentDialog();

        // Stays null, so a dialog shown after a successful call carries no title.
        String infotitle = null;

        // On success the tip is shown only when there is no error message, and the booking is
        // reloaded so the buttons and state match the server.
        if (isSuccessful) {
            // When an error message is shown in a dialog, skip the success tip
            if (TextUtils.isEmpty(errorMessage)) {
                showTipMessage(successMessage, Toast.LENGTH_LONG);
            }

            // Refresh
            startDataLoading();
        } else { // Failed
            // A 403 opens the club presentation in booking-login mode. The error message is then
            // cleared so no error dialog appears on top. Any other code falls through to the
            // dialog below.
            switch (errorCode) {
                case 403:
                    UIUtils.startActivityBottomToTop(
                            this,
                            GenericActivity.newInstance(
                                    GenericActivity.GenericType.CLUB_PRESENTATION,
                                    ClubPresentationFragment
                                            .createBundle(mBooking.club, ClubPresentationFragment.Type.LOGIN_BOOKING)
                            )
                    );
                    // Clearing here is what suppresses the dialog check that follows.
                    errorMessage = null;
                    break;
            }
        }

        // Dialog
        if (!TextUtils.isEmpty(errorMessage)) {
            // Any remaining message, an error or a note returned with a success, is shown in an OK
            // dialog. Failures get the "oups" title.
            FragmentActivity activity = getActivity();
            AppCompatDialogFragment dialog = new AlertDialogFragment.Builder(activity)
                    .setContent(errorMessage)
                    .setTitle(isSuccessful ? infotitle : getString(R.string.oups))
                    .setPositiveButtonText(getString(android.R.string.ok))
                    .setOnActionDialogSelectedListener(
                            new AlertDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {

                                }
                            }
                    )
                    .create();
            mCurrentDialogFragment = new WeakReference<>(dialog);
        }
    }

    /**
     * Opens the purchase sheet with the booking's purchase and subscription details. Each callback
     * handles one payment path: a one-shot purchase, credits, reloading credits, or premium.
     */
    private void unlockContent() {
        PurchaseBottomSheetDialogFragment.Builder builder = new PurchaseBottomSheetDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(
                builder.setPurchase(
                        mBooking.purchase,
                        mBooking.isPremium,
                        mBooking.getAuthor(),
                        mBooking.needSubscription,
                        mBooking.subscriptionsCaption,
                        mBooking.subscriptionsInfo,
                        mBooking.subscriptionsTitle)
                        .setOnActionDialogSelectedListener(
                                new PurchaseBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                                    @Override
                                    public void onBuyOnOneShot() {
                                        // External
                                        if (!TextUtils.isEmpty(mBooking.purchase.url)) {
                                            // An external purchase URL is opened only for a user
                                            // with a valid email; otherwise an email validation
                                            // request is posted instead.
                                            if (User.getLoggedUser().isValidEmail()) {
                                                HelpUtils.openUrl(BookingForm.this,
                                                        mBooking.getPurchase().url);
                                            } else {
                                                EventBus.getDefault()
                                                        .post(new EmailValidationEvent(true, true));
                                            }
                                        } else { // Google billing
                                            // Without a URL, the Play billing flow is started for
                                            // the SKU, and success comes back through
                                            // onPurchaseSuccessful.
                                            mBillingManager.purchaseInApp(mBooking.purchase.sku);
                                        }
                                    }

                                    @Override
                                    public void onBuyWithCredits() {
                                        // Email check
                                        if (User.getLoggedUser().isValidEmail()) {
                                            // Paying with credits requires a valid email, then a
                                            // yes/no confirmation using the purchase's own
                                            // confirmation text.
                                            AlertDialogFragment.Builder builder =
                                                    new AlertDialogFragment.Builder(getActivity());
                                            mCurrentDialogFragment = new WeakReference<>(
                                                    builder.setContent(mBooking.purchase.credits.buyConfirmation)
                                                            .setPositiveButtonText(getString(R.string.yes))
                                                            .setNegativeButtonText(getString(R.string.no))
                                                            .setOnActionDialogSelectedListener(
                                                                    new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                                        @Override
                                                                        public void onPositiveClick() {
                                                                            // The waiting popup covers the background
                                                                            // PurchaseJob for this SKU.
                                                                            showWaitingPopup();
                                                                            MyApplication.getInstance()
                                                                                    .getJobManager()
                                                                                    .addJobInBackground(
                                                                                            PurchaseJob.purchase(mUniqueId,
                                                                                                    mBooking.purchase.sku)
                                                                                    );
                                                                        }

                                                                        @Override
                                                                        public void onNegativeClick() {

                                                                        }

                                                                        @Override
                                                                        public void onCancelClick() {

                                                                        }
                                                                    }
                                                            )
                                                            .create()

                                            );
                                        } else {
                                            EventBus.getDefault()
                                                    .post(new EmailValidationEvent(true, true));
                                        }
                                    }

                                    @Override
                                    public void onReloadCredits(String url) {
                                        // Opens the credits shop URL supplied by the sheet as a
                                        // generic item list.
                                        UIUtils.startActivityFade(
                                                getActivity(),
                                                GenericActivity.newInstance(
                                                        GenericActivity.GenericType.GENERIC_ITEMS,
                                                        GenericItemsListFragment.createBundle(url, null),
                                                        getString(R.string.buy_credits),
                                                        null
                                                )
                                        );
                                    }

                                    // A subscriptions URL, with a valid email, opens that list.
                                    // Without a URL, the premium form opens. Without a valid
                                    // email, an email validation request is posted.
                                    @Override
                                    public void onBuyWithPremium() {
                                        // External url
                                        if (!TextUtils.isEmpty(mBooking.subscriptionsUrl)) {
                                            // Email check
                                            if (User.getLoggedUser().isValidEmail()) {
                                                // Load content
                                                UIUtils.startActivityFade(
                                                        getActivity(),
                                                        GenericActivity.newInstance(
                                                                GenericActivity.GenericType.GENERIC_ITEMS,
                                                                GenericItemsListFragment.createBundle(
                                                                        mBooking.subscriptionsUrl,
                                                                        null
                                                                )
                                                                ,
                                                                getString(R.string.subscriptions),
                                                                null
                                                        )
                                                );
                                            } else {
                                                EventBus.getDefault()
                                                        .post(new EmailValidationEvent(true, true));
                                            }
                                        } else { // Premium form
                                            // Start activity
                                            UIUtils.startActivityBottomToTop(BookingForm.this,
                                                    GenericActivity.newInstance(
                                                            GenericActivity.GenericType.PREMIUM,
                                                            PremiumFragment.createBundle(-1L)
                                                    )
                                            );
                                        }
                                    }
                                }
                        )
                        .create()

        );
    }

    // Interface

    @Override
    public void onClickPhoneLink(String phoneNumber) {
        // Opens a phone number dialog pre-filled with the given text, which subscribe passes as an
        // empty string. The same filter guard as other dialogs applies.
        if (mMultiClicksFilter.isClickEnable()) {
            // Open form
            new TextDialogFragment.Builder(((BaseActivity) getContext()))
                    .setTitle(getString(R.string.phone_number))
                    .setSubtitle(getString(R.string.phone_number_outbound_call))
                    .setPhoneNumber()
                    .setText(phoneNumber)
                    .setOnActionDialogSelectedListener(
                            new TextDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String number) {
                                    // A number must be non-empty and longer than 5 characters:
                                    // "12345" is rejected with a tip, "123456" is accepted. An
                                    // accepted number is stored in the location, shown, and sent
                                    // by subscribe, as an update when already subscribed.
                                    if (!TextUtils.isEmpty(number) && number.length() > 5) {
                                        // New phone
                                        mBooking.location.location = number;

                                        // Refresh
                                        mLocationView.setContact(mBooking.location.location, ContactType.PHONE,
                                                BookingForm.this);
                                        mLocationView.setVisibility(View.VISIBLE);

                                        // Register
                                        subscribe(mBooking.isSubscribed());
                                    } else {
                                        showTipMessage(getString(R.string.phone_number_outbound_call_error));
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                    .create();
        }
    }

    /**
     * Email taps have no action on this form.
     */
    @Override
    public void onClickEmailLink(String emailAddress) {

    }

    @Override
    public void onClickAddressLink(String addressLabel) {
        if (mMultiClicksFilter.isClickEnable()) {
            // The booking's location string is opened rather than the label the slice passes in.
            HelpUtils.openLocation(this, mBooking.location.location);
        }
    }

    /**
     * Social and web link taps have no action on this form.
     */
    @Override
    public void onClickFacebookLink(String url) {

    }

    @Override
    public void onClickTwitterLink(String url) {

    }

    @Override
    public void onClickSnapchatLink(String url) {

    }

    @Override
    public void onClickInstagramLink(String url) {

    }

    @Override
    public void onClickTiktokLink(String url) {

    }

    @Override
    public void onClickYoutubeLink(String url) {

    }

    @Override
    public void onClickWebLink(String url) {

    }

    @Override
    public void onClickPinterestLink(String url) {

    }

    // Event

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.ConsolidateEventJob job) {
        // The booking is rebound only when both the club id and the booking id match. The dialog
        // is closed either way. This reads mBooking.club.
        LOGD(TAG, "ConsolidateEventJob received:");

        if (mBooking.club.id == job.mClubId && StringUtils.equals(mBooking.id, job.mBooking.id)) {
            refreshBooking(job.mBooking);
        }

        // Close waiting dialog
        destroyCurrentDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SubscribeEventJob job) {
        LOGD(TAG, "SubscribeEventJob received:");

        // The update path (a changed phone number) only closes the dialog and shows a success or
        // failure tip, without reloading.
        if (job.mIsUpdate) {
            destroyCurrentDialog();
            showTipMessage(
                    getString(
                            job.mIsSuccessful ?
                                    R.string.phone_number_outbound_call_update_successful :
                                    R.string.phone_number_outbound_call_update_failed
                    ),
                    Toast.LENGTH_LONG
            );
        } else { // Subscribe
            // A successful waiting-list subscription reloads the booking and shows a dialog
            // explaining the waiting list, rather than the usual tip.
            if (job.mOnWaitingList && job.mIsSuccessful) {
                startDataLoading();
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getBaseActivity());
                mCurrentDialogFragment = new WeakReference<>(
                        builder.setContent(getString(R.string.booking_subscribe_on_waiting_list_successful, job.mBookingName))
                                .setPositiveButtonText(getString(R.string.i_understood))
                                .setOnActionDialogSelectedListener(
                                        new AlertDialogFragment.OnActionDialogSelectedListener() {
                                            @Override
                                            public void onCancelClick() {

                                            }

                                            @Override
                                            public void onNegativeClick() {

                                            }

                                            @Override
                                            public void onPositiveClick() {

                                            }
                                        }
                                )
                                .create()
                );
            } else {
                // Every other subscribe result goes through the shared success and error handling.
                showMessageAfterBookingSubscription(job.mIsSuccessful, job.mErrorCode, job.mBookingName,
                        getString(R.string.booking_subscribe_successful, job.mBookingName),
                        job.mErrorMessage, true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.UnsubscribeEventJob job) {
        LOGD(TAG, "UnsubscribeEventJob received:");

        // Unsubscribe results share the same handling, with the unsubscribe success text.
        showMessageAfterBookingSubscription(job.mIsSuccessful, job.mErrorCode, job.mBookingName,
                getString(R.string.booking_unsubscribe_successful, job.mBookingName),
                job.mErrorMessage, false);

    }

    @Subscribe
    public void onEvent(CloseActivitiesEvent event) {
        // Declared without a thread mode, so EventBus calls it on the posting thread. It closes
        // this form only when the event names this form, comes from another instance and concerns
        // the same booking.
        if (event.find(NAME) && event.mUniqueId != mUniqueId && mBooking != null && StringUtils
                .equals(event.mStrDataId, mBooking.id)) {
            LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @Subscribe
    public void onEvent(BookingNotFoundEvent event) {
        // Uses super.exit() directly, skipping this class's exit, so no RefreshBookingStateEvent
        // is posted for a booking that no longer exists. The sender is ignored by its unique id,
        // since it exits by itself.
        if (event.mUniqueId != mUniqueId && StringUtils.equals(event.mId, mBooking.id)) {
            LOGD(TAG, "BookingNotFoundEvent received:");
            super.exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        // A registration change for this booking's club closes the form.
        if (mBooking != null && mBooking.club != null && event.mClubId == mBooking.club.id) {
            LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent) #" + mBooking.club.id);
            exit();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshBookingUpdatedEvent event) {
        LOGD(TAG, "RefreshBookingUpdatedEvent received");

        // An update to this booking closes the form when it was deleted and reloads it otherwise.
        if (mBooking != null && StringUtils.equals(mBooking.id,event.mBookingId)) {
            if (event.mIsDelete) {
                exit();
            } else {
                getBooking();
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExternalOrderEvent event) {
        LOGD(TAG, "ExternalOrderEvent received");
        // Any external order triggers a reload of the shown booking.
        if (mBooking != null) {
            getBooking();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.GetCalendarEvent event) {
        LOGD(TAG, "Refresh club profile GetCalendarEvent");
        // Close dialog
        destroyCurrentDialog();

        // On success with a URI, the calendar file is opened with a view intent of type
        // application/ics. The dialog has already been closed in every case.
        if (event.mIsSuccessful) {
            if (event.mUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(event.mUri, "application/ics");
                startActivity(intent);
            }
        }
    }
}
