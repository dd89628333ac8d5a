/*
 * Shows a booking schedule as a day-by-day ViewPager, with a week date picker above it and a
 * header of club, coach, activity-type and group filters. When the view is created, the fragment
 * reads an optional club, user or server date from its arguments and queues
 * ClubJob.getBookingClubs. The GetMappingClubsEventJob handler fills the club list, and resolving
 * the current club starts three requests, for coaches, types and groups, each tracked by its own
 * RequestState field. Once none of the three is pending, the default view learns whether all of
 * them succeeded. Swipes, picker taps and the calendar dialog all move the same pager, and each
 * page selection is posted on EventBus with the current club, coach and init result.
 */
package com.nornetia.ui.booking;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.club.ClubJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.Tag;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.BookingCoach;
import com.nornetia.model.booking.BookingCoachesList;
import com.nornetia.model.booking.BookingGroupsList;
import com.nornetia.model.booking.BookingTypesList;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemClubFilterAdapter;
import com.nornetia.ui.adapter.ItemCoachFilterAdapter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.calendar.BaseCalendarFragment;
import com.nornetia.ui.calendar.BaseCalendarPagerAdapter;
import com.nornetia.ui.calendar.WeeklyPagerAdapter;
import com.nornetia.ui.dialog.DateTimePickerDialogFragment;
import com.nornetia.ui.dialog.RecyclerViewDialogFragment;
import com.nornetia.ui.event.OnParentActivityResumeEvent;
import com.nornetia.ui.event.RefreshAppBarBookingLayout;
import com.nornetia.ui.event.RefreshBookingDayEvent;
import com.nornetia.ui.event.RefreshBookingsEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.ViewPagerBookingSchedulePageSelectedEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.ui.widget.WeekDatePicker;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.list.stickyheader.HeaderListBookingScheduleView;
import com.nornetia.ui.widget.list.stickyheader.HeaderListTagsView;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

/**
 * Fields such as mCalendarPagerAdapter, mLastPosition, mUniqueId, mMultiClicksFilter and
 * mCurrentDialogFragment are not declared in this class, so they come from BaseCalendarFragment.
 * So do the loading, anticipated-position and adjust-day hooks called and overridden below.
 */
public class BookingScheduleFragment extends BaseCalendarFragment {
    public static final String NAME = "BookingScheduleFragment";
    private static final String TAG = makeLogTag(BookingScheduleFragment.class);
    /**
     * Holds a server-format date string, which TimeUnits.dateServerToDateTime parses in
     * onViewCreated to choose the opening page.
     */
    private static final String BUNDLE_KEY_DATE = "date";
    HeaderListBookingScheduleView mBookingScheduleHeaderView;
    AppBarLayout mAppBarLayout;
    ViewPager mViewPager;
    DefaultShimmerPageView mDefaultView;
    AppCompatTextView mWeekDatePickerDayTextView;
    WeekDatePicker mWeekDatePicker;
    protected BottomBarButtonsView mBottomBarButtonsView;
    View mSeparatorView;
    private ClubPreview mClub;
    /**
     * The day named in the text above the picker. Picker taps and week changes update it, and a
     * week change reads its weekday to keep that weekday in the new week.
     */
    private DateTime mCurrentSelectedDate;
    private UserPreview mUser;
    /**
     * Stops a second date-time dialog from opening while one is showing; either dialog callback
     * clears it.
     */
    private boolean mIsDateTimePickerDialogShow;
    private ItemClubFilterAdapter mItemClubScheduleAdapter;
    private ItemCoachFilterAdapter mItemCoachScheduleAdapter;
    private MenuItem mItemMenuSettings;
    private BookingCoach mCoach;
    /**
     * Each of the three loads starts at NONE, becomes PENDING when its fetch begins, and ends at
     * SUCCESSFUL or FAILED in its callback. isInitSuccessful needs all three to be successful,
     * while adviseDataTreatment only needs all three to be finished.
     */
    private RequestState mGetCoachesState = RequestState.NONE;
    private RequestState mGetGroupsState = RequestState.NONE;
    private RequestState mGetTypesState = RequestState.NONE;
    private boolean mShowMyBookingsList;
    /**
     * Copied from the adapter context in onViewCreated, and used by the week-change listener to
     * keep the selected weekday.
     */
    private boolean mIsSundayFirstDay;
    /**
     * The number of pager positions, taken from the adapter context. It sets the bounds of the
     * calendar dialog's options.
     */
    private int mScheduleRange;
    /**
     * Handles pages the user swipes to. It passes isLoading false so the week picker follows the
     * page. It is added in onViewCreated and removed in onDestroyView.
     */
    private final ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onScheduleDaySelected( position, false );
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * An empty bundle, so onViewCreated finds no club, and getCurrentClub falls back to the stored
     * booking club id or to the first club.
     */
    public static Bundle createBundle() {
        return createBundle ((ClubPreview) null);
    }

    /**
     * The club is stored as a marshalled byte array under "club". onViewCreated unmarshalls it
     * with ClubPreview.CREATOR and records its id as the booking club id.
     */
    public static Bundle createBundle(ClubPreview club) {
        Bundle bundle = new Bundle(  );
        if ( club != null ) {
            bundle.putByteArray( "club", ParcelableUtils.marshall( club ) );
        }
        return bundle;
    }

    /**
     * The user is written as a marshalled UserCompact under "user" and read back in onViewCreated
     * with UserPreview.CREATOR. It is then handed to every day page through
     * BookingTimelineAdapter.
     */
    public static Bundle createBundle(UserPreview user) {
        Bundle bundle = new Bundle( );
        if ( user != null ) {
            bundle.putByteArray( "user", ParcelableUtils.marshall( new UserCompact( user ) ) );
        }
        return bundle;
    }

    /**
     * Sets only the date key, so the opening page is that day and the club comes from the stored
     * booking club id or from the first club.
     */
    public static Bundle createBundle(String dateServer) {
        Bundle bundle = new Bundle(  );
        bundle.putString( BUNDLE_KEY_DATE, dateServer );
        return bundle;
    }

    public static BookingScheduleFragment newInstance(Bundle bundle) {
        BookingScheduleFragment fragment = new BookingScheduleFragment();
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = super.onCreateView( inflater, viewGroup, savedInstanceState );
        mAppBarLayout = v.findViewById( R.id.appbar );
        mWeekDatePicker = v.findViewById( R.id.date_picker );
        mWeekDatePickerDayTextView = v.findViewById( R.id.date_picker_day );
        mBookingScheduleHeaderView = v.findViewById( R.id.filters );
        mViewPager = v.findViewById( R.id.pager );
        mSeparatorView = v.findViewById( R.id.separator );
        mDefaultView = v.findViewById( R.id.default_view );
        mBottomBarButtonsView = v.findViewById( R.id.bottom_bar_buttons );
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );
        setHasOptionsMenu( true );
        if ( isFromMainActivity() ) {
            setTitle( getString( R.string.booking ) );
        }
        // This white label never sends the types request, so its state starts as successful.
        // Otherwise isInitSuccessful and adviseDataTreatment would wait for a result that never
        // comes.
        if ( HelpUtils.isWellnessPlusWhiteLabel() ) {
            mGetTypesState = RequestState.SUCCESSFUL;
            mBookingScheduleHeaderView.setActivityButtonVisibility( View.GONE );
        }
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance or given a bundle some other way.
        final Bundle arguments = getArguments();
        if ( !isFromMainActivity() ) {
            getBaseActivity().addBackActionToolbar( v -> exit() );
        }
        // Storing the club id in the data holder means that getCurrentClub picks this club once
        // the club list arrives.
        if ( arguments.containsKey( "club" ) ) {
            mClub = ParcelableUtils.unmarshall( arguments.getByteArray( "club" ), ClubPreview.CREATOR );
            MyApplication.getInstance().getDataHolder().setBookingClubId( mClub.id );
        }
        if ( arguments.containsKey( "user" ) ) {
            mUser = ParcelableUtils.unmarshall( arguments.getByteArray( "user" ), UserPreview.CREATOR );
        }
        // The result arrives as ClubJob.GetMappingClubsEventJob, handled on the main thread
        // further down; mClub may be null here.
        MyApplication.getInstance().getJobManager().addJobInBackground( ClubJob.getBookingClubs( mClub ) );
        mViewPager.setOffscreenPageLimit( getMaxMemCachePositions() );
        // Retry reloads all three sets for mClub. This only works once mClub has been set, by the
        // arguments or by refreshCurrentClub.
        mDefaultView.setOnClickRetryConnectionListener( v -> {
            retrieveBookingCoaches();
            retrieveBookingTypes();
            retrieveBookingGroups();
        } );
        mDefaultView.setDataPageView( mViewPager );

        // Opens the booking type list for the current club and coach. The multi-click filter drops
        // repeated taps.
        mBookingScheduleHeaderView.setOnActivityClickListener( v -> {
            if ( mMultiClicksFilter.isClickEnable() ) {
                UIUtils.startActivityBottomToTop(
                        BookingScheduleFragment.this,
                        GenericActivity
                                .newInstance(
                                        GenericActivity.GenericType.BOOKING_TYPE,
                                        BookingTypesListFragment.createBundle( mClub, mCoach, false ),
                                        getString( R.string.club_class_types ),
                                        null ) );
            }
        } );
        // Unless the view is GONE for the Ujai white label, INVISIBLE keeps the header's space in
        // the layout while the filters load.
        mBookingScheduleHeaderView.setVisibility( HelpUtils.isUjaiWhiteLabel() ? View.GONE : View.INVISIBLE );
        mSeparatorView.setVisibility( HelpUtils.isUjaiWhiteLabel() ? View.GONE : View.VISIBLE );
        mItemClubScheduleAdapter = new ItemClubFilterAdapter( mUniqueId, getContext() );
        mItemCoachScheduleAdapter = new ItemCoachFilterAdapter( mUniqueId, getContext() );
        // Marks the stored booking club id as selected in the list, then builds a dialog over the
        // shared club adapter. The dialog is held only through a WeakReference.
        mBookingScheduleHeaderView.setOnClubClickListener( v -> {
            if ( mMultiClicksFilter.isClickEnable() ) {
                mItemClubScheduleAdapter.setCurrentSelectedAuthorId( MyApplication.getInstance().getDataHolder().getBookingClubId() );
                RecyclerViewDialogFragment.Builder builder = new RecyclerViewDialogFragment.Builder( getActivity() );
                mCurrentDialogFragment = new WeakReference<>( builder
                        .setTitle( getString( R.string.club ) )
                        .setPositiveButtonText( getString( R.string.cancel ) )
                        .setListAdapter( mItemClubScheduleAdapter )
                        .setOnActionDialogSelectedListener( new RecyclerViewDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onActionClick() {

                            }

                            @Override
                            public void onItemClick(boolean checkBoxValue, int position) {
                                // The stored id is changed only when no club is set yet or a
                                // different club was picked. refreshCurrentClub then reloads
                                // coaches, types and groups for it, so picking the current club
                                // again costs no requests.
                                if ( mClub == null || mItemClubScheduleAdapter.getData().get( position ).id != mClub.id ) {
                                    MyApplication.getInstance().getDataHolder().setBookingClubId( mItemClubScheduleAdapter.getData().get( position ).id );
                                    refreshCurrentClub();
                                }
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        } ).create() );
            }
        } );
        mBookingScheduleHeaderView.setOnCoachClickListener( v -> {
            if ( mMultiClicksFilter.isClickEnable() ) {
                // The preselected coach is the one stored on mClub through ClubPreview, not the
                // mCoach field.
                mItemCoachScheduleAdapter.setCurrentSelectedAuthorId( ClubPreview.getBookingCoachId( mClub ) );
                RecyclerViewDialogFragment.Builder builder = new RecyclerViewDialogFragment.Builder( getActivity() );
                mCurrentDialogFragment = new WeakReference<>( builder
                        .setTitle( getString( R.string.coach ) )
                        .setPositiveButtonText( getString( R.string.cancel ) )
                        .setListAdapter( mItemCoachScheduleAdapter )
                        .setOnActionDialogSelectedListener( new RecyclerViewDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onActionClick() {

                            }

                            @Override
                            public void onItemClick(boolean checkBoxValue, int position) {
                                // The pick is compared with the stored coach id. Saving comes
                                // before refreshing with dispatch true, which posts a
                                // RefreshBookingDayEvent so the day lists reload for the new
                                // coach.
                                if ( mCoach == null || mItemCoachScheduleAdapter.getData().get( position ).id != ClubPreview.getBookingCoachId( mClub ) ) {
                                    ClubPreview.setBookingCoachId( mClub, mItemCoachScheduleAdapter.getData().get( position ).id );
                                    saveCurrentBookingCoach();
                                    refreshCurrentCoach( true );
                                }
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        } ).create() );
            }
        } );

        // Only selection events act. A deselected tag, a close, a click or a view removal does
        // nothing here.
        mBookingScheduleHeaderView.setTagsListener(new HeaderListTagsView.Listener() {
            @Override
            public void selected(Tag tag, boolean selected) {
                if ( tag != null && selected ) {
                    // The group choice is recorded per club id through ClubPreview and then
                    // persisted. The header and the day lists are then refreshed; mClub must be
                    // non-null by now.
                    ClubPreview.selectBookingGroup( mClub.id, tag, selected );
                    saveCurrentBookingGroups();
                    mBookingScheduleHeaderView.selectGroup(tag, selected);
                    refreshBookingDay();
                }
            }

            @Override
            public void close(Tag tag) {
            }

            @Override
            public void click(Tag tag) {
            }

            @Override
            public void removeView() {
            }
        });

        // All three filter buttons start empty and disabled until their data arrives.
        mBookingScheduleHeaderView.setClubButton( null );
        mBookingScheduleHeaderView.setCoachButton( null );
        mBookingScheduleHeaderView.setActivityButton( null );
        mBookingScheduleHeaderView.setClubButtonEnabled( false );
        mBookingScheduleHeaderView.setCoachButtonEnabled( false );
        mBookingScheduleHeaderView.setActivityButtonEnabled( false );

        // Joda getDayOfWeek runs from 1 for Monday to 7 for Sunday. On a Wednesday the second
        // argument is therefore 180 - 2 = 178, and on a Monday it is 180.
        mCalendarPagerAdapter = new BookingTimelineAdapter( getChildFragmentManager(), mUser, WeeklyPagerAdapter.build( 180, 180 - ( DateTime.now().getDayOfWeek() - 1 ) ) );

        mScheduleRange = mCalendarPagerAdapter.getContext().mPositionsCount;
        mIsSundayFirstDay = mCalendarPagerAdapter.getContext().mIsSundayFirstDay;
        // The picker's first day comes from the TimeUnits setting, while mIsSundayFirstDay was
        // read from the adapter context just above.
        mWeekDatePicker.setFirstDayOfWeek( ( TimeUnits.isSundayFirstDayOfWeek() ? DayOfWeek.SUNDAY : DayOfWeek.MONDAY ).getValue() );
        // The picker's bounds are the adapter's first and last dates, copied field by field from
        // Joda DateTime to a threeten LocalDate.
        mWeekDatePicker.setLimits( LocalDate.of( mCalendarPagerAdapter.getContext().mFrom.getYear(),
                                   mCalendarPagerAdapter.getContext().mFrom.getMonthOfYear(),
                                   mCalendarPagerAdapter.getContext().mFrom.getDayOfMonth() ),
                LocalDate.of( mCalendarPagerAdapter.getContext().mTo.getYear(),
                                        mCalendarPagerAdapter.getContext().mTo.getMonthOfYear(),
                                        mCalendarPagerAdapter.getContext().mTo.getDayOfMonth() ) );
        // The day text always follows the tapped date, but the pager only moves when the date is
        // inside the picker's limits.
        mWeekDatePicker.setOnDateSelectedListener(( ( date, isDateLimitReached ) -> {
            mCurrentSelectedDate = TimeUtils.toDateTime( date.getYear(), date.getMonthValue(), date.getDayOfMonth() );
            refreshDayTextView();
            if ( !isDateLimitReached ) {
                refreshViewPagerContent( mCurrentSelectedDate );
            }
        }) );
        // Week changes past a limit are ignored, so the selected date and the pager stay where
        // they were.
        mWeekDatePicker.setOnWeekChangedListener(( ( firstDayOfWeek, isDateLimitReached ) -> {
            if ( !isDateLimitReached ) {
                DateTime date = TimeUtils.toDateTime( firstDayOfWeek.getYear(), firstDayOfWeek.getMonthValue(), firstDayOfWeek.getDayOfMonth() );
                // The new week's first selected day keeps the previous weekday: getDayOfWeek is 1
                // for Monday to 7 for Sunday, so with a Monday start a Wednesday (3) becomes week
                // start plus 2 days. With a Sunday start, Sunday (7) is taken modulo 7 and lands on
                // the week start.
                mCurrentSelectedDate = date.plusDays( ( mCurrentSelectedDate.getDayOfWeek() - (mIsSundayFirstDay ? 0 : 1) ) % 7 );
                // The picker is told to select the new week's first day, while the pager moves to
                // the date that keeps the previous weekday.
                mWeekDatePicker.selectDay( LocalDate.of( date.getYear(), date.getMonthOfYear(), date.getDayOfMonth() ) );
                refreshViewPagerContent( mCurrentSelectedDate );
            }
        }));

        mViewPager.addOnPageChangeListener( mViewPagerOnPageChangeListener );

        // Page = today's position plus the day difference. For example, a date three days ahead
        // opens at getTodayPosition() + 3, and one two days back opens at getTodayPosition() - 2.
        if ( arguments.containsKey( BUNDLE_KEY_DATE ) ) {
            mCurrentSelectedDate = TimeUnits.dateServerToDateTime( arguments.getString( BUNDLE_KEY_DATE ) );
            mLastPosition = mCalendarPagerAdapter.getTodayPosition() + Days.daysBetween( DateTime.now().toLocalDate(), mCurrentSelectedDate.toLocalDate() ).getDays();
        } else {
            mCurrentSelectedDate = DateTime.now();
            mLastPosition = mCalendarPagerAdapter.getTodayPosition();
        }
        // The adapter must be attached before setCurrentItem; otherwise the initial position would
        // have no page to land on.
        mViewPager.setAdapter( mCalendarPagerAdapter );
        mViewPager.setCurrentItem( mLastPosition, false );

        refreshDayTextView();
        // The 250 goes to the inherited loading handler. startDataLoading, overridden below, posts
        // the selection for mLastPosition.
        startDataLoadingHandler( 250 );
    }

    /**
     * True only when coaches, groups and types all succeeded. A failure or a pending request in
     * any one of them gives false.
     */
    private boolean isInitSuccessful() {
        return mGetCoachesState == RequestState.SUCCESSFUL && mGetGroupsState == RequestState.SUCCESSFUL && mGetTypesState == RequestState.SUCCESSFUL;
    }

    @Override
    protected void startDataLoading() {
        onScheduleDaySelected( mLastPosition, true );
    }

    @Subscribe
    public void onEvent(OnParentActivityResumeEvent event) {
        LOGD( TAG, "OnParentActivityResumeEvent received" );
        // Acts only when this fragment is attached and the event carries the unique id of its own
        // activity. A resume in another activity is therefore ignored.
        if ( isAdded() && ( (BaseActivity) getActivity() ).getUniqueId() == event.mUniqueId ) {
            adjustCurrentDay();
        }
    }

    private void onScheduleDaySelected(int position, boolean isLoading) {
        // The old position is kept before overwriting so that startAnticipatedPositionsTimer can
        // compare the previous page with the new one.
        final int previousPosition = mLastPosition;
        mLastPosition = position;
        mAppBarLayout.setExpanded( true );
        // Posted with false, while notifyViewPagerPageSelectedEvent posts the same event type with
        // true. It carries the date, club, coach and init result for the pages.
        EventBus.getDefault().post( new ViewPagerBookingSchedulePageSelectedEvent( position, false, mCalendarPagerAdapter.convertPositionToDate( position ), mClub, mCoach, isInitSuccessful() ) );
        if ( !isLoading ) {
            // On user-driven changes, the page position is turned back into a day so the week
            // picker highlights it.
            DateTime day = new DateTime( mCalendarPagerAdapter.convertPositionToMs( position ) );
            mWeekDatePicker.selectDay( LocalDate.of( day.getYear(), day.getMonthOfYear(), day.getDayOfMonth() ) );
        }
        startAnticipatedPositionsTimer( previousPosition, isLoading );
    }

    private void refreshViewPagerContent(DateTime date) {
        // A smooth scroll. The page listener then sends the selection with isLoading false.
        mViewPager.setCurrentItem( mCalendarPagerAdapter.convertDateTimeToPosition( date ), true );
    }

    @Subscribe
    public void onEvent(RefreshBookingDayEvent event) {
        // When the event flags a type change, the club's types are consolidated before the user is
        // saved and the activity button is relabelled; mClub must be non-null.
        if ( event.mIsTypeChanged ) {
            mClub.consolidateBookingTypes();
        }
        refreshCurrentBookingTypes();
    }

    private void retrieveBookingTypes() {
        // Types are fetched again for each club and retry, except on the white label that never
        // fetches them.
        if ( !HelpUtils.isWellnessPlusWhiteLabel() ) {
            // The activity button stays disabled while types load.
            mGetTypesState = RequestState.PENDING;
            mBookingScheduleHeaderView.setActivityButtonEnabled( false );
            // Without connectivity no request is sent and the state stays PENDING.
            // adviseDataTreatment therefore cannot finish until a retry runs the fetch again.
            if ( mDefaultView.isConnectivityAvailable() ) {
                mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBooking().getBookingTypes( new RestApiBooking.OnGetBookingTypesListener() {
                    @Override
                    public void onResult(BookingTypesList bookingTypesList) {
                        // Results that arrive after the fragment is detached are dropped, so no
                        // view or state is touched.
                        if ( isAdded() ) {
                            LOGD( TAG, "Successful to getBookingTypes() #" + mClub.id );
                            mGetTypesState = RequestState.SUCCESSFUL;
                            // The fetched types are reconciled with the club's stored choice and
                            // then persisted through the logged user.
                            ClubPreview.cleanBookingTypes( mClub, bookingTypesList );
                            saveCurrentBookingTypes();
                            // The activity button appears only with more than one type and outside
                            // both named white labels. For example, a club with a single type
                            // hides it.
                            mBookingScheduleHeaderView.setActivityButtonVisibility(
                                    !HelpUtils.isWellnessPlusWhiteLabel()  && !HelpUtils.isAppartFitnessWhiteLabel() &&  bookingTypesList != null && bookingTypesList.size() > 1 ? View.VISIBLE : View.GONE );
                            refreshBookingDay();
                            adviseDataTreatment();
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if ( isAdded() ) {
                            LOGE( TAG, "Failed to getBooking() #" + mClub.id + " " + exception.toString(), exception );
                            mGetTypesState = RequestState.FAILED;
                            adviseDataTreatment();
                        }
                    }
                }, mClub.id, null );
            }
        }
    }

    private void refreshBookingDay() {
        // The two booleans tell listeners whether the club has any stored types and any stored
        // groups; an empty or null list gives false.
        EventBus.getDefault().post( new RefreshBookingDayEvent( mUniqueId, mClub, mCoach, mClub.bookingTypes != null
                && mClub.bookingTypes.size() > 0, mClub.bookingGroups != null
                && mClub.bookingGroups.size() > 0, false, isInitSuccessful() ) );
    }

    private void adviseDataTreatment() {
        // Reports only once no request is pending. For example, coaches SUCCESSFUL, groups FAILED
        // and types SUCCESSFUL gives adviseDataTreatment(false) and then initDone, while any
        // PENDING or NONE state reports nothing.
        if ( ( mGetCoachesState == RequestState.SUCCESSFUL || mGetCoachesState == RequestState.FAILED )
                && ( mGetGroupsState == RequestState.SUCCESSFUL || mGetGroupsState == RequestState.FAILED )
                && ( mGetTypesState == RequestState.SUCCESSFUL || mGetTypesState == RequestState.FAILED ) ) {
            mDefaultView.adviseDataTreatment( mGetTypesState == RequestState.SUCCESSFUL && mGetCoachesState == RequestState.SUCCESSFUL && mGetGroupsState  == RequestState.SUCCESSFUL );
            mBookingScheduleHeaderView.initDone();
        }
    }

    private void refreshDayTextView() {
        mWeekDatePickerDayTextView.setText( TimeUnits.dateTimeToString( mCurrentSelectedDate, true, true, true, true, true ) );
    }

    private void saveCurrentBookingTypes() {
        // Writes the whole logged user to the database in a background job. The groups and coach
        // savers below reuse this step, so each save queues one job.
        MyApplication.getInstance().getJobManager().addJobInBackground( UserJob.setUserToDb( User.getLoggedUser() ) );
    }

    private void saveCurrentBookingGroups() {
        saveCurrentBookingTypes();
    }

    private void saveCurrentBookingCoach() {
        saveCurrentBookingTypes();
    }

    private void refreshCurrentBookingTypes() {
        // Persists first, then shows the type label stored for the club id on the activity button.
        saveCurrentBookingTypes();
        mBookingScheduleHeaderView.setActivityButton( ClubPreview.getBookingTypeLabel ( mClub.id ) );
    }

    private void refreshCurrentClub() {
        // Resolving the club also fixes the stored booking club id, so this fragment and the next
        // lookup agree on the club.
        final ClubPreview club = getCurrentClub();
        if ( club != null ) {
            mBookingScheduleHeaderView.setClubButton( club );
            // The club button is hidden when only one club is listed.
            mBookingScheduleHeaderView.setClubButtonVisibility( mItemClubScheduleAdapter.getData().size() > 1 ? View.VISIBLE : View.GONE );
            mClub = club;
            // Every club change reloads all three sets. Each loader resets its state to PENDING,
            // so isInitSuccessful is false until they return.
            retrieveBookingCoaches();
            retrieveBookingTypes();
            retrieveBookingGroups();
        } else {
            mBookingScheduleHeaderView.setClubButton( null );
        }
    }

    private ClubPreview getCurrentClub() {
        // Resolution order: the stored id, or the first club when the stored id is -1, or the
        // first club when the stored id is not in the list. For example, a stored 42 with clubs
        // [7, 9] gives 7, and 7 is stored back. An empty or null list returns null and stores
        // nothing.
        if ( mItemClubScheduleAdapter.getData() != null && mItemClubScheduleAdapter.getData().size() > 0 ) {
            long clubId = MyApplication.getInstance().getDataHolder().getBookingClubId();
            if ( clubId == -1 ) {
                clubId = mItemClubScheduleAdapter.getData().get( 0 ).id;
            }
            ClubPreview clubSelected = getClubFromId( clubId );
            if ( clubSelected == null ) {
                clubId = mItemClubScheduleAdapter.getData().get( 0 ).id;
                clubSelected = getClubFromId( clubId );
            }
            MyApplication.getInstance().getDataHolder().setBookingClubId( clubId );
            return clubSelected;
        }
        return null;
    }

    /**
     * A linear scan of the adapter data. It returns null when the id is absent or the list is
     * empty.
     */
    private ClubPreview getClubFromId(long authorId) {
        if ( mItemClubScheduleAdapter.getData() != null && mItemClubScheduleAdapter.getData().size() > 0 ) {
            for ( ClubPreview temp : mItemClubScheduleAdapter.getData() ) {
                if ( temp.id == authorId ) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Like types, coaches and groups are fetched again on every call, resetting their state to
     * PENDING.
     */
    private void retrieveBookingCoaches() {
        // The coach button stays disabled while coaches load.
        mGetCoachesState = RequestState.PENDING;
        mBookingScheduleHeaderView.setCoachButtonEnabled( false );
        if ( mDefaultView.isConnectivityAvailable() ) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBooking().getBookingCoaches( new RestApiBooking.OnGetBookingCoachesListener() {
                @Override
                public void onResult(BookingCoachesList bookingCoachesList) {
                    if ( isAdded() ) {
                        LOGD( TAG, "Successful to getBookingCoaches() #" + mClub.id );
                        mGetCoachesState = RequestState.SUCCESSFUL;
                        // Dispatch is false here because refreshBookingDay runs a few lines later
                        // anyway, which avoids posting the day event twice.
                        mItemCoachScheduleAdapter.setData( bookingCoachesList );
                        refreshCurrentCoach( false );
                        // The coach button is shown only when more than one coach is returned;
                        // null or a single coach hides it.
                        mBookingScheduleHeaderView.setCoachButtonVisibility( bookingCoachesList != null && bookingCoachesList.size() > 1 ? View.VISIBLE : View.GONE );
                        refreshBookingDay();
                        adviseDataTreatment();
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if ( isAdded() ) {
                        LOGE( TAG, "Failed to getBookingCoaches() #" + mClub.id + " " + exception.toString(), exception );
                        mGetCoachesState = RequestState.FAILED;
                        adviseDataTreatment();
                    }
                }
            }, mClub.id);
        }
    }

    private void retrieveBookingGroups() {
        // The groups load disables no button. The groups appear in the header through setGroups on
        // success.
        mGetGroupsState = RequestState.PENDING;
        if ( mDefaultView.isConnectivityAvailable() ) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBooking().getBookingGroups( new RestApiBooking.OnGetBookingGroupsListener() {
                @Override
                public void onResult(BookingGroupsList groups) {
                    if ( isAdded() ) {
                        LOGD( TAG, "Successful to getBookingGroups() #" + mClub.id );
                        mGetGroupsState = RequestState.SUCCESSFUL;
                        // cleanBookingGroups reconciles the fetched groups with the club's stored
                        // ones, and its result becomes the header's tags.
                        mBookingScheduleHeaderView.setGroups( ClubPreview.cleanBookingGroups( mClub, groups ) );
                        saveCurrentBookingGroups();
                        refreshBookingDay();
                        adviseDataTreatment();
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if ( isAdded() ) {
                        LOGE( TAG, "Failed to getBookingGroups() #" + mClub.id + " " + exception.toString(), exception );
                        mGetGroupsState = RequestState.FAILED;
                        mBookingScheduleHeaderView.setCoachButtonVisibility( View.GONE );
                        adviseDataTreatment();
                    }
                }
            }, mClub.id );
        }
    }

    /**
     * With dispatch true, a found coach also triggers a day refresh. When no coach can be
     * resolved, mCoach keeps its old value and the coach button is hidden.
     */
    private void refreshCurrentCoach(boolean dispatchBookings) {
        final BookingCoach coach = getCurrentCoach();
        if ( coach != null ) {
            mBookingScheduleHeaderView.setCoachButton( coach );
            mCoach = coach;
            if ( dispatchBookings ) {
                refreshBookingDay();
            }
        } else {
            mBookingScheduleHeaderView.setCoachButtonVisibility( View.GONE );
        }
    }

    private BookingCoach getCurrentCoach() {
        // A coach id of zero or below counts as unset, unlike the club's -1. An unknown id also
        // falls back to the first coach. The resolved id is always written to the club and saved,
        // so each call queues a database job.
        if ( mItemCoachScheduleAdapter.getData() != null
                && mItemCoachScheduleAdapter.getData().size() > 0 ) {
            long coachId = ClubPreview.getBookingCoachId( mClub );
            if ( coachId <= 0 ) {
                coachId = mItemCoachScheduleAdapter.getData().get( 0 ).id;
            }
            BookingCoach coachSelected = getCoachFromId( coachId );
            if ( coachSelected == null ) {
                coachId = mItemCoachScheduleAdapter.getData().get( 0 ).id;
                coachSelected = getCoachFromId( coachId );
            }
            ClubPreview.setBookingCoachId( mClub, coachId );
            saveCurrentBookingCoach();
            return coachSelected;
        }
        return null;
    }

    /**
     * A linear scan of the coach list by id. It returns null when no coach matches.
     */
    private BookingCoach getCoachFromId(long coachId) {
        if ( mItemCoachScheduleAdapter.getData() != null
                && mItemCoachScheduleAdapter.getData().size() > 0 ) {
            for ( BookingCoach temp : mItemCoachScheduleAdapter.getData() ) {
                if ( temp.id == coachId ) {
                    return temp;
                }
            }
        }
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_booking_schedule;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the superclass tears the view down, so it cannot fire on
        // a destroyed pager.
        if ( mViewPager != null ) {
            mViewPager.removeOnPageChangeListener( mViewPagerOnPageChangeListener );
        }
        super.onDestroyView();
    }

    @Override
    protected void notifyViewPagerPageSelectedEvent(int position) {
        // The same event as in onScheduleDaySelected, but with the flag true, for selections
        // notified by the base calendar.
        EventBus.getDefault().post( new ViewPagerBookingSchedulePageSelectedEvent( position, true, mCalendarPagerAdapter.convertPositionToDate( position ), mClub, mCoach, isInitSuccessful() ) );
    }

    @Subscribe
    public void onEvent(RefreshAppBarBookingLayout event) {
        LOGD( TAG, "RefreshAppBarBookingLayout received:" );
        // Lets other components expand or collapse the app bar.
        mAppBarLayout.setExpanded( event.mExpand );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubJob.GetMappingClubsEventJob event) {
        LOGD( TAG, "GetMappingClubsEventJob received:" );
        // A non-empty club list fills the adapter and resolves the club, which starts the three
        // loads. It also builds the footer and hides the settings item.
        if ( event.mClubsList != null && event.mClubsList.items != null && event.mClubsList.items.size() > 0 ) {
            mItemClubScheduleAdapter.setData( event.mClubsList.items );
            refreshCurrentClub();
            mShowMyBookingsList = event.mShowMyMappingList;
            refreshPersistentFooter( event.mShowMyMappingList );
            refreshItemsMenu();
        } else {
            //Exception since booking section was open ==> so at least one booking element is required!!!
            String message = "Booking: no club has booking element != null for logged user #" + User.getLoggedUser().id;
            // An empty list is only logged when the screen is opened from the main activity.
            // Otherwise it is also reported to Crashlytics and the screen exits.
            LOGE( TAG, message );
            if ( !isFromMainActivity() ) {
                CrashlyticsUtils.log( TAG, new Exception( message ) );
                exit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent)");
        // Any club registration change closes this screen.
        exit();
    }

    private void refreshPersistentFooter(boolean showMyBookings) {
        // Counts the buttons added. For example, with showMyBookings false and no appointment URL,
        // the count stays 0 and the bar is hidden.
        int numberOfScheduleButton = 0;
        if (showMyBookings) {
            mBottomBarButtonsView.setButton( R.id.bottom_bar_booking_button, getString( R.string.my_booking ), view -> {
                UIUtils.startActivityFade( BookingScheduleFragment.this, GenericActivity.newInstance( GenericActivity.GenericType.MINE_BOOKING, BookingMineFragment.createBundle(),
                        getString( R.string.my_booking ), null ) );
            } );
            numberOfScheduleButton++;
        }
        final ClubPreview club = getCurrentClub();
        // The appointment button needs a non-empty URL and a logged-in membership equal to
        // SUCCESS. Its click opens that URL.
        if ( club != null && !TextUtils.isEmpty( club.appointmentUrl ) && club.getUserLoggedMemberShip( false ) == ClubMembership.SUCCESS ) {
            mBottomBarButtonsView.setButton( R.id.bottom_bar_appointment_button, getString( R.string.schedule_appointment ), getString( R.string.with_coach ),
                    view -> HelpUtils.openUrl( getActivity(), club.appointmentUrl ) );
            numberOfScheduleButton++;
        }
        mBottomBarButtonsView.setVisibility( numberOfScheduleButton == 0 ? View.GONE : View.VISIBLE );
        // The color is set to DARK only for this white label; other builds leave the bar's color
        // unchanged here.
        if ( HelpUtils.isBodyHitWhiteLabel() ) {
            mBottomBarButtonsView.setColor( BottomBarButtonsView.BarColor.DARK );
        }
    }

    private void inviteFriend( ClubPreview club ) {
        UIUtils.startActivityBottomToTop( BookingScheduleFragment.this, GenericActivity
                .newInstance( GenericActivity.GenericType.SPONSORSHIP_PRESENTATION, SponsorshipFragment.createBundle( SponsorshipFragment.Type.BOOKING_SPONSORSHIP, club  ) ) );
    }

    private void refreshItemsMenu() {
        // Called both when the menu is created and when the club list arrives, because either can
        // come first. The settings item is hidden either way.
        if ( mItemMenuSettings != null ) {
            mItemMenuSettings.setVisible( false );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate( R.menu.menu_booking_schedule, menu );
        // The item is kept so that later club events can change its visibility.
        mItemMenuSettings = menu.findItem( R.id.menu_settings );
        super.onCreateOptionsMenu( menu, inflater );
        refreshItemsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the calendar item returns true directly. The settings item opens SettingsActivity
        // and then falls through to the superclass result.
        if ( mMultiClicksFilter.isClickEnable() ) {
            if ( item.getItemId() == R.id.menu_calendar ) {
                showDateTimePickerDialog();
                return true;
            } else if ( item.getItemId() == R.id.menu_settings ) {
                UIUtils.startActivityBottomToTop(
                        BookingScheduleFragment.this,
                        SettingsActivity
                                .newInstance(
                                        SettingsActivity
                                                .createBundle(
                                                        SettingsActivity.Preference.CLUB
                                                ) ) );
            }
        }
        return super.onOptionsItemSelected( item );
    }

    private void showDateTimePickerDialog() {
        // The flag is set at once and cleared in both callbacks, so repeated taps open only one
        // dialog.
        if ( !mIsDateTimePickerDialogShow ) {
            mIsDateTimePickerDialogShow = true;
            mCurrentDialogFragment = new WeakReference<>( new DateTimePickerDialogFragment() );
            ( (DateTimePickerDialogFragment) mCurrentDialogFragment.get() ).setOnDateTimeSelectedListener( new DateTimePickerDialogFragment.OnDateTimeSelectedListener() {
                @Override
                public void onCancelled() {
                    mIsDateTimePickerDialogShow = false;
                }

                @Override
                public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                    mIsDateTimePickerDialogShow = false;
                    // The inherited flag is set before moving the pager, so the jump to a chosen
                    // date is treated differently by the anticipated-position logic.
                    mWithNeutralAnticipatedPositions = true;
                    // The chosen day is taken at 23:59 before conversion, and the hour and minute
                    // from the dialog are ignored.
                    final DateTime selectedDate = TimeUtils.toDateTime( year, month, day, 23, 59 );
                    int position = mCalendarPagerAdapter.convertMsToPosition( selectedDate.getMillis() );
                    // Only a different page is set. The page listener then posts the selection and
                    // updates the week picker.
                    if ( position != mViewPager.getCurrentItem() ) {
                        mViewPager.setCurrentItem( position, false );
                    }
                }
            } );
            // The day on the current page, the range and today's position shape the dialog's
            // options; the Pair's second value is the Parcelable options.
            DateTime currentDate = new DateTime( mCalendarPagerAdapter.convertPositionToMs( mViewPager.getCurrentItem() ) );
            // The weak reference may already be cleared, so the dialog is only configured and
            // shown while it is still reachable.
            if ( ( mCurrentDialogFragment != null ) && ( mCurrentDialogFragment.get() != null ) ) {
                Pair dateInfo = TimeUtils.getDateTimePickerOptionsForBookingSchedule( mScheduleRange, new DateTime( currentDate ), mCalendarPagerAdapter.getTodayPosition() );
                Bundle bundle = new Bundle();
                bundle.putParcelable( "date_time_options", (Parcelable) dateInfo.second );
                mCurrentDialogFragment.get().setArguments( bundle );
                mCurrentDialogFragment.get().setStyle( DialogFragment.STYLE_NO_TITLE, 0 );
                mCurrentDialogFragment.get().show( getFragmentManager(), TAG );
            }
        }
    }

    @Override
    protected void adjustCurrentDayPostTreatment(int offset) {
        ( (BookingTimelineAdapter) mCalendarPagerAdapter ).shiftWithOffset( mWeekDatePicker, mWeekDatePickerDayTextView, mCurrentSelectedDate, offset );
        EventBus.getDefault().post( new RefreshBookingsEvent() );
    }

    /**
     * The lifecycle of each of the three filter requests.
     */
    enum RequestState {
        NONE,
        PENDING,
        SUCCESSFUL,
        FAILED
    }

    /**
     * Each page is a BookingDayListFragment built from the user passed in and the page position.
     */
    private static class BookingTimelineAdapter extends WeeklyPagerAdapter {
        private UserPreview mUser;

        BookingTimelineAdapter(FragmentManager fm, UserPreview user, BaseCalendarPagerAdapter.Context context) {
            super(fm, context);
            mUser = user;
        }

        @Override
        public BookingBaseListFragment getItem(int position) {
            return BookingDayListFragment.newInstance( BookingDayListFragment.createBundle( mUser, position ) );
        }
    }
}
