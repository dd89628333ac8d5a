/*
 * Shows one club's profile. The fragment rebuilds a Club from a marshalled ClubPreview in its
 * arguments, loads the full club over REST, and then fills the header, the three stat counters,
 * the contact, schedule and description slices, the contents list, the header toggle buttons and
 * the bottom bar. Join and leave run as background ClubJob jobs. Their results come back as
 * EventBus events, which update mClub.membership and redraw the buttons. CloseActivitiesEvent and
 * ClubNotFoundEvent make other instances showing the same club exit, and mUniqueId lets each
 * instance ignore its own posts. mClub is the shared state that every listener reads at click
 * time.
 */
package com.nornetia.ui.author.club;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.club.ClubJob;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.author.PhotosGalleryActivity;
import com.nornetia.ui.author.club.network.ClubCoachsListFragment;
import com.nornetia.ui.author.club.network.ClubNetworkActivity;
import com.nornetia.ui.author.club.presentation.ClubPresentationFragment;
import com.nornetia.ui.author.user.clubs.MyClubsActivity;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.chat.ChatConversationFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.ClubNotFoundEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.ActionContactView;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.form.AuthorFormFragment;
import com.nornetia.ui.widget.slice.SliceContacts;
import com.nornetia.ui.widget.slice.SliceSchedule;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubForm extends AuthorFormFragment implements SliceContacts.OnClickLinkListener {

    /**
     * Screen tag carried by CloseActivitiesEvent. The handler below only reacts when
     * event.find(NAME) matches, so close requests aimed at other screen types are ignored.
     */
    public static final String NAME = "ClubForm";

    private static final String TAG = LogUtils.makeLogTag(ClubForm.class);

    /**
     * createBundle stores the preview under this key as marshalled bytes, and onViewCreated reads
     * it back with ClubPreview.CREATOR.
     */
    public static final String BUNDLE_KEY_CLUB = "club";
    public static final String BUNDLE_KEY_CLUB_ID = "club_id";
    public static final String BUNDLE_KEY_IS_CLUB_MANAGER_OR_COACH = "is_club_manager";

    /**
     * Identifier given to mMultiWSCallsFilter. getClub only issues the request when the filter
     * enables call 1 at that moment.
     */
    private static final int GET_CLUB_CALL = 1;

    /**
     * Starts as a Club built from the preview in the arguments and is replaced wholesale by
     * refreshClub. Click listeners and event handlers read it when they run, so they see the
     * latest loaded club and membership.
     */
    private Club mClub;
    private ActionContactView mPhoneActionView;
    private ActionContactView mWebSiteActionView;
    private SliceSchedule mScheduleView;
    private SliceContacts mContactsView;
    private SliceText mDescriptionView;

    // FACTORY METHODS

    public static Bundle createBundle(ClubPreview club) {
        // A notifId of -1 is stored when the screen is not opened from a notification.
        return createBundle(club, -1);
    }

    public static Bundle createBundle(long id) {
        // Only the id is known here. Every other field comes from the getClub request that
        // onViewCreated starts.
        return createBundle(new ClubPreview(id));
    }

    public static Bundle createBundle(ClubPreview club, long notifId) {
        Bundle extras = new Bundle();
        // The preview is stored as a byte array produced by ParcelableUtils.marshall, so readers
        // must use getByteArray and unmarshall it with ClubPreview.CREATOR, as onViewCreated does.
        extras.putByteArray(BUNDLE_KEY_CLUB, ParcelableUtils.marshall(club));
        extras.putLong("notif_id", notifId);
        return extras;
    }

    public static ClubForm newInstance(Bundle extras) {
        // The bundle must come from one of the createBundle overloads, because onViewCreated reads
        // BUNDLE_KEY_CLUB without a null check.
        ClubForm fragment = new ClubForm();
        fragment.setArguments(extras);
        return fragment;
    }

    // METHODS

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        // mClub is assigned before super.onViewCreated runs, so anything the superclass calls back
        // during that call finds a Club rather than null.
        mClub = new Club(ParcelableUtils.unmarshall(extras.getByteArray(BUNDLE_KEY_CLUB), ClubPreview.CREATOR));
        super.onViewCreated(view, savedInstanceState);
        // Tells other ClubForm instances to close when they show this club, or any club if the id
        // is -1. This instance skips the event in its own handler because the unique ids are
        // equal.
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mClub.id, NAME));
        setQuotes(null);
        // The slice views are used only after super.onViewCreated, since they are set in
        // bindChildForm rather than in this method.
        mContactsView.setTitle(getString(R.string.contacts));
        mScheduleView.setTitle(getString(R.string.club_profile_schedule));
        mDescriptionView.setTitle(getString(R.string.description));
        // The first load. The same getClub path serves the retry and main buttons.
        startDataLoading();
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        // Retrying simply re-runs getClub, so it is subject to the same connectivity check and
        // call filter as the first load.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClub();
            }
        };
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The form's main button shares the retry behaviour and reloads the club.
        return getOnClickRetryConnectionListener();
    }

    @Override
    protected void startDataLoading() {
        getClub();
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.club_form;
    }

    @Override
    protected void bindChildForm(View view) {
        // Binds the child layout R.layout.club_form. mContentsListView is a base-form field,
        // filled here from R.id.content.
        mPhoneActionView = view.findViewById(R.id.phone);
        mWebSiteActionView = view.findViewById(R.id.website);
        mContactsView = view.findViewById(R.id.contacts);
        mScheduleView = view.findViewById(R.id.schedule);
        mDescriptionView = view.findViewById(R.id.description);
        mContentsListView = view.findViewById(R.id.content);
    }

    private void setContentsList() {
        // Called from refreshClub after the full club has loaded, so contents come from the server
        // response and not from the preview.
        mContentsListView.setData(mClub.contents);
    }

    @Override
    protected void clickOnAvatar() {
        // The gallery only opens when the club has at least one picture. With a null or empty
        // list, tapping the avatar does nothing.
        if (mClub.picture != null && mClub.picture.size() > 0) {
            UIUtils.startActivityZoomEnter(
                    this,
                    PhotosGalleryActivity.newInstance(PhotosGalleryActivity.createBundle(mClub.id, mClub.picture, false)));
        }
    }

    private void getClub() {
        // When offline, or when the filter blocks call 1, the request is skipped without any
        // message. The pending request is kept in mNetworkPendingGetRequest.
        if (isConnectivityAvailable() && mMultiWSCallsFilter.isCallEnable(GET_CLUB_CALL)) {
            this.mNetworkPendingGetRequest = getWebServicesModule().provideRestApiClub().getClub(new RestApiClub.OnGetClubListener() {
                @Override
                public void onResult(Club club) {
                    // The response can arrive after the fragment is detached. Skipping it then
                    // avoids getString and view updates on a fragment with no host.
                    if (isAdded()) {
                        // The id logged is the previous mClub's, because refreshClub has not yet
                        // replaced it with the response.
                        LogUtils.LOGD(TAG, "Successful to getClub() #" + mClub.id);
                        refreshClub(club);
                    }
                }

                @Override
                public void onFailure(GenericException genericException) {
                    if (isAdded()) {
                        LogUtils.LOGE(
                                TAG,
                                new StringBuilder()
                                        .append("Failed to getClub() #")
                                        .append(mClub.id)
                                        .append(" ")
                                        .append(genericException.toString())
                                        .toString(),
                                genericException);

                        // A 404 shows a tip and posts ClubNotFoundEvent so other instances for
                        // this club close too; then this screen exits. Any other failure marks the
                        // load failed through adviseDataTreatment(false).
                        if (genericException.getStatusCode() == 404) {
                            showTipMessage(getString(R.string.club_not_found));
                            EventBus.getDefault().post(new ClubNotFoundEvent(mUniqueId, mClub.id));
                            exit();
                        } else {
                            adviseDataTreatment(false);
                        }
                    }
                }
            }, mClub.id);
        }
    }

    @Override
    protected void refreshHeader(boolean keepButtons) {
        try {
            setTitle(mClub.getAuthorFullName());
            // Two setAvatar overloads are used in turn: the small image URL with a default
            // drawable, then the club's avatar colour id.
            setAvatar(UIUtils.getSmallImageUrl(mClub.picture), R.drawable.default_background_small);
            setAvatar(mClub.getAvatarColorId());
            setFlag(mClub.countryFlag);
            setInformation();
            // The athletes counter uses nbAthletes only when statistics exists and
            // isDisplayedAthletesCount is true. Otherwise the plural is chosen for quantity 0 and
            // the value shows "-". For example, with statistics null, the label is the zero form
            // and the value is "-".
            mCharacteristicsView.setInfo(
                    R.id.characteristic_athletes,
                    getResources().getQuantityString(
                            R.plurals.nb_athletes,
                            (mClub.statistics != null && mClub.statistics.isDisplayedAthletesCount) ?
                                    HelpUtils.toInt(mClub.statistics.nbAthletes) :
                                    0),
                    (mClub.statistics != null && mClub.statistics.isDisplayedAthletesCount) ? StringUtils.toStringQuantityIndex(HelpUtils.toInt(mClub.statistics.nbAthletes)) : "-",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drops rapid repeat taps, so one tap opens at most one screen or
                            // dialog.
                            if (!mMultiClicksFilter.isClickEnable()) {
                                return;
                            }

                            // This chain of early returns leaves the tap with no effect for the
                            // beauty white label, a hidden count, a club without a manager, an
                            // empty nbAthletes, or the AppartFitness white label.
                            if (HelpUtils.isBeautyWhiteLabel())
                                return; // -> nothing happen

                            if (mClub.statistics == null || !mClub.statistics.isDisplayedAthletesCount) {
                                return; // -> nothing happen
                            }

                            if (!mClub.hasManager) {
                                return; // -> nothing happen
                            }

                            if (TextUtils.isEmpty(mClub.statistics.nbAthletes)) {
                                return; // -> nothing happen
                            }

                            if (HelpUtils.isAppartFitnessWhiteLabel()) {
                                return; // -> nothing happen
                            }

                            // Only a logged user whose membership is SUCCESS can open the network
                            // screen. Anyone else gets an information dialog explaining that
                            // athletes are not accessible.
                            if (mClub.getUserLoggedMemberShip() == ClubMembership.SUCCESS) {
                                UIUtils.startActivityFade(
                                        ClubForm.this,
                                        ClubNetworkActivity.newInstance(ClubNetworkActivity.createBundle(mClub.getAuthorFullName(), mClub.id)));
                            } else {
                                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                                // The dialog is kept in mCurrentDialogFragment, which the event
                                // handlers below clear through destroyCurrentDialog before showing
                                // new results.
                                mCurrentDialogFragment = new WeakReference<>(builder
                                        .setContent(getString(R.string.club_athletes_not_accessible))
                                        .setTitle(getString(R.string.information))
                                        .setPositiveButtonText(getString(R.string.ok))
                                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // nothing to do
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                // nothing to do
                                            }

                                            @Override
                                            public void onCancelClick() {
                                                // nothing to do
                                            }
                                        })
                                        .create());
                            }
                        }
                    });
            // The coaches counter follows the same display rule as athletes, using
            // isDisplayedCoachesCount and nbCoachs.
            mCharacteristicsView.setInfo(
                    R.id.characteristic_coaches,
                    getResources().getQuantityString(
                            R.plurals.nb_coachs,
                            (mClub.statistics != null && mClub.statistics.isDisplayedCoachesCount) ?
                                    HelpUtils.toInt(mClub.statistics.nbCoachs) :
                                    0),
                    (mClub.statistics != null && mClub.statistics.isDisplayedCoachesCount) ? StringUtils.toStringQuantityIndex(HelpUtils.toInt(mClub.statistics.nbCoachs)) : "-",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mMultiClicksFilter.isClickEnable()) {
                                return;
                            }

                            if (HelpUtils.isBeautyWhiteLabel())
                                return; // -> nothing happen

                            // For AppartFitness with at least one coach, the main navigation
                            // switches to the dashboard and this screen closes. With zero coaches
                            // nothing happens, because the else-if branch excludes AppartFitness.
                            if (HelpUtils.isAppartFitnessWhiteLabel()
                                    && mClub.statistics != null
                                    && HelpUtils.toInt(mClub.statistics.nbCoachs) > 0) {
                                EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DASHBOARD)); // select "Dashboard" navigation item
                                exit();
                            } else if (mClub.statistics != null
                                    && mClub.statistics.isDisplayedCoachesCount
                                    && mClub.hasManager
                                    && !TextUtils.isEmpty(mClub.statistics.nbCoachs)
                                    && !HelpUtils.isAppartFitnessWhiteLabel()) {
                                // Outside AppartFitness, the coaches list opens only when the
                                // count is displayed, the club has a manager and nbCoachs is not
                                // empty.
                                UIUtils.startActivityFade(
                                        ClubForm.this,
                                        GenericActivity.newInstance(
                                                GenericActivity.GenericType.CLUB_COACHES,
                                                ClubCoachsListFragment.createBundle(mClub.id),
                                                mClub.getAuthorFullName(),
                                                null));
                            }
                        }
                    });
            // The clubs counter follows the same display rule, using isDisplayedClubsCount and
            // nbClubs.
            mCharacteristicsView.setInfo(
                    R.id.characteristic_clubs,
                    getResources().getQuantityString(
                            R.plurals.nb_clubs,
                            (mClub.statistics != null && mClub.statistics.isDisplayedClubsCount) ?
                                    HelpUtils.toInt(mClub.statistics.nbClubs) :
                                    0),
                    (mClub.statistics != null && mClub.statistics.isDisplayedClubsCount) ? StringUtils.toStringQuantityIndex(HelpUtils.toInt(mClub.statistics.nbClubs)) : "-",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mMultiClicksFilter.isClickEnable()) {
                                return;
                            }

                            if (HelpUtils.isBeautyWhiteLabel())
                                return; // -> nothing happen

                            // Under AppartFitness this tap always switches to the Clubs navigation
                            // item and exits, whatever the counts. Elsewhere it opens
                            // MyClubsActivity only when the count is displayed, a manager exists
                            // and nbClubs is not empty.
                            if (HelpUtils.isAppartFitnessWhiteLabel()) {
                                EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_CLUBS)); // select "Clubs" navigation item
                                exit();
                            } else if (mClub.statistics != null
                                    && mClub.statistics.isDisplayedClubsCount
                                    && mClub.hasManager
                                    && !TextUtils.isEmpty(mClub.statistics.nbClubs)) {
                                UIUtils.startActivityFade(getActivity(), MyClubsActivity.newInstance());
                            }
                        }
                    });
            // refreshClub passes false, so the header toggles are rebuilt from the new club.
            // Passing true leaves the current toggles and their listeners as they are.
            if (!keepButtons) {
                setHeaderButtons();
            }
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "refreshHeader() failed: ", ex);
            CrashlyticsUtils.log(TAG, ex);
            adviseDataTreatment(false);
        }
    }

    private void refreshClub(Club club) {
        // The response replaces the preview-based club entirely. Every later step and listener
        // reads this new object.
        mClub = club;
        try {
            refreshHeader(false);
            // If contacts is null, the exception is caught below and the load is reported failed.
            // The phone listener reads mClub at tap time, and an empty number only disables the
            // view.
            if (!TextUtils.isEmpty(mClub.contacts.phone)) {
                mPhoneActionView.setOnClickListener(v -> HelpUtils.openDial(this, mClub.contacts.phone));
            } else {
                mPhoneActionView.setEnabled(false);
            }
            // The phone and website views are shown in both cases, so a club without that contact
            // shows a disabled button rather than a gap.
            mPhoneActionView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mClub.contacts.website)) {
                mWebSiteActionView.setOnClickListener(v -> HelpUtils.openUrl(this, mClub.contacts.website));
            } else {
                mWebSiteActionView.setEnabled(false);
            }
            mWebSiteActionView.setVisibility(View.VISIBLE);
            // The schedule, contact and description slices are filled from the full club. This
            // fragment is passed as the link listener for the onClick*Link callbacks below.
            mScheduleView.setSchedule(mClub);
            mContactsView.setContacts(mClub, this);
            mDescriptionView.setInfo(mClub.about, true);
            setContentsList();

            // The bottom bar is built before success is reported. adviseDataTreatment(true) is
            // reached only when no step above threw.
            setBottomBarButtons();
            adviseDataTreatment(true);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "refreshClub() failed: ", ex);
            CrashlyticsUtils.log(TAG, ex);
            adviseDataTreatment(false);
        }
    }

    @Override
    protected void setBottomBarButtons() {
        // Old buttons are cleared first because this method runs again after each membership
        // change from the event handlers.
        clearBottomBarButtons();
        // Clubs without a manager get no bottom buttons. A SUCCESS member can get an invite button
        // (when sponsorship exists) and an appointment button. A non-member who is neither manager
        // nor coach can get a discovery button. The two generic-button branches are mutually
        // exclusive.
        if (mClub.hasManager) {

            if (mClub.membership == ClubMembership.SUCCESS) {

                if (mClub.getSponsorshipClub() != null) {
                    setBottomBarButton(
                            R.id.bottom_bar_generic_button,
                            getString(R.string.invite_friends),
                            v -> UIUtils.startActivityBottomToTop(
                                    this,
                                    GenericActivity.newInstance(
                                            GenericActivity.GenericType.SPONSORSHIP_PRESENTATION,
                                            SponsorshipFragment.createBundle(SponsorshipFragment.Type.CLUB_SPONSORSHIP, mClub))));
                }

                // The appointment button also needs the logged user's own membership to be
                // SUCCESS, as reported by getUserLoggedMemberShip(false), besides a non-empty
                // appointmentUrl.
                if (!TextUtils.isEmpty(mClub.appointmentUrl) && mClub.getUserLoggedMemberShip(false) == ClubMembership.SUCCESS) {
                    setBottomBarButton(
                            R.id.bottom_bar_appointment_button,
                            getString(R.string.schedule_appointment),
                            getString(R.string.with_coach),
                            v -> HelpUtils.openUrl(getActivity(), mClub.appointmentUrl));
                }

            } else if (!mClub.isManager && !mClub.isCoach && mClub.getDiscovery() != null) {
                setBottomBarButton(
                        R.id.bottom_bar_generic_button,
                        getString(R.string.club_discovery),
                        v -> {
                            UIUtils.startActivityBottomToTop(
                                    this,
                                    GenericActivity.newInstance(
                                            GenericActivity.GenericType.CLUB_PRESENTATION,
                                            ClubPresentationFragment.createBundle(mClub, ClubPresentationFragment.Type.DISCOVERY)));
                        });
            }
        }
        // Visibility is recomputed after the buttons are set, so an empty bar can be hidden.
        refreshBottomBarVisibility();
    }

    private void setHeaderButtons() {
        // buttonView is the next free slot. Register, chat and booking are placed in that order,
        // each moving buttonView forward. All three slots are hidden first, so unused ones stay
        // gone.
        ToggleButtonView buttonView = mButton1View;
        mButton1View.setVisibility(View.GONE);
        mButton2View.setVisibility(View.GONE);
        mButton3View.setVisibility(View.GONE);

        // Register and chat are offered only to users who are neither manager nor coach, and only
        // when the club has a manager.
        if (!mClub.isManager && !mClub.isCoach && mClub.hasManager) {
            // ************************* REGISTER BUTTON *************************

            buttonView = mButton1View;

            // Worked slot layouts: with attachment allowed and chat shown, the result is register
            // 1, chat 2, booking 3. With attachment disabled and chat shown, it is chat 1, booking
            // 2. With neither, booking takes slot 1.
            if (!mClub.isAttachmentDisabled) {
                buttonView.setSelectedText(this.getString(R.string.unlink_to), true);
                buttonView.setUnselectedText(this.getString(R.string.link_to), true);

                buttonView.setOnCheckBeforeUnSelect(true);
                buttonView.setOnCheckBeforeSelect(true);
                // The selected state means any membership exists, not only SUCCESS. So a non-null
                // membership in another state shows the unlink text.
                buttonView.setSelected(mClub.membership != null);
                buttonView.setVisibility(View.VISIBLE);
                // The toggle does not change membership itself. It reads mClub.membership at tap
                // time and asks to leave or join, and the header changes only when a result event
                // arrives.
                buttonView.setOnClickToggleListener((view, isBeforeToggled) -> {
                    if (mClub.membership != null) {
                        leaveClub();
                    } else {
                        this.joinClub();
                    }
                });

                buttonView = mButton2View;
            }

            // ************************* CHAT BUTTON *************************

            if (User.getLoggedUser().isChatEnabled() && mClub.chatEnabled()
                    && mClub.manager != null && !User.getLoggedUser().isProfessional()
                    && User.getLoggedUser().isAttachedClub(mClub.id, false)) {
                buttonView.setOnCheckBeforeSelect(true);
                buttonView.setOnCheckBeforeUnSelect(true);
                // MinutesFit builds use the chat label and others the write label. The selected
                // and unselected texts are the same, so toggling does not change the label.
                buttonView.setUnselectedText(this.getString(HelpUtils.isMinutesFitWhiteLabel() ? R.string.chat : R.string.write), true);
                buttonView.setSelectedText(this.getString(HelpUtils.isMinutesFitWhiteLabel() ? R.string.chat : R.string.write), true);
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setOnClickToggleListener((view, isBeforeToggled) -> {
                    UIUtils.startActivityFade(
                            this,
                            GenericActivity.newInstance(
                                    GenericActivity.GenericType.CHAT_CONVERSATION,
                                    ChatConversationFragment.createBundle(User.toUserChat(mClub.manager), null)));
                });
                // The next slot depends on where chat landed: slot 2 after chat in slot 1,
                // otherwise slot 3.
                buttonView = buttonView == mButton1View ? mButton2View : mButton3View;
            }
        }

        // ************************* BOOKING BUTTON *************************

        if (mClub.hasManager && (mClub.booking != null || !TextUtils.isEmpty(mClub.bookingUrl))) {
            buttonView.setOnCheckBeforeSelect(true);
            buttonView.setOnCheckBeforeUnSelect(true);
            buttonView.setUnselectedText(this.getString(R.string.club_schedule), true);
            buttonView.setSelectedText(this.getString(R.string.club_schedule), true);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setOnClickToggleListener((view, isBeforeToggled) -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // A booking URL takes precedence. It opens in the in-app WebView under
                    // AppartFitness and externally elsewhere. Without a URL, the schedule screen
                    // opens only when canShowBooking is true; otherwise an information dialog
                    // explains it is not accessible.
                    if (!TextUtils.isEmpty(mClub.bookingUrl)) {
                        if (HelpUtils.isAppartFitnessWhiteLabel()) {
                            UIUtils.startActivityFade(
                                    this,
                                    GenericActivity.newInstance(
                                            GenericActivity.GenericType.WEB_VIEW,
                                            WebViewFragment.createBundle(
                                                    mClub.bookingUrl,
                                                    false,
                                                    mUniqueId)));
                        } else {
                            HelpUtils.openUrl(this, mClub.bookingUrl);
                        }
                    } else {
                        if (mClub.canShowBooking) {
                            UIUtils.startActivityFade(
                                    getActivity(),
                                    GenericActivity.newInstance(
                                            GenericActivity.GenericType.BOOKING_SCHEDULE,
                                            BookingScheduleFragment.createBundle(mClub),
                                            getString(R.string.club_schedule),
                                            null));
                        } else {
                            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                                    getActivity());
                            mCurrentDialogFragment = new WeakReference<>(
                                    builder
                                            .setContent(getString(R.string.club_schedule_not_accessible))
                                            .setTitle(getString(R.string.information))
                                            .setPositiveButtonText(getString(R.string.ok))
                                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                                @Override
                                                public void onPositiveClick() {
                                                    // nothing to do
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                    // nothing to do
                                                }

                                                @Override
                                                public void onCancelClick() {
                                                    // nothing to do
                                                }
                                            })
                                            .create());
                        }
                    }
                }
            });
        }

        // Applies the final visibility of the header buttons after the three slots have been
        // decided.
        setButtonsVisibility();
    }

    private void setInformation() {
        // The header information line is the club location formatted from city and country code.
        setInformation(new SpannableString(StringUtils.formatClubLocation(mClub.city, mClub.countryCode)));
    }

    private void joinClub() {
        // Connectivity is checked before queuing, because the job runs in the background. The
        // waiting popup stays until an event handler calls destroyCurrentDialog.
        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();
            // This method only queues the join. The screen updates when a RefreshClubRegisterEvent
            // from another instance arrives, which sets membership and rebuilds the buttons.
            MyApplication.getInstance().getJobManager().addJobInBackground(ClubJob.join(mClub.id, null));
        } else {
            showErrorMessage(this.getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void leaveClub() {
        // Leaving needs confirmation, with the confirm text in red. Connectivity is checked again
        // on confirm, since the dialog may stay open for a while.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.club_profile_to_leave_club_during_join_confirmation, mClub.name))
                .setPositiveButtonText(getString(R.string.confirm))
                .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                .setNegativeButtonText(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();
                            // The result comes back as ClubJob.LeaveClubEventJob, handled below,
                            // which clears membership on success.
                            MyApplication.getInstance().getJobManager().addJobInBackground(ClubJob.leave(mClub.id));
                        } else {
                            showErrorMessage(ClubForm.this.getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // nothing to do
                    }

                    @Override
                    public void onCancelClick() {
                        // nothing to do
                    }
                })
                .create());
    }

    @Override
    public void onClickAddressLink(String address) {
        // The address argument is not used. The location opened is always the club's
        // formattedAddress.
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openLocation(this, mClub.formattedAddress);
        }
    }

    @Override
    public void onClickWebLink(String url) {
        // The web, phone and email callbacks pass the slice's value straight through, behind the
        // same repeat-tap filter as the other callbacks.
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openUrl(this, url);
        }
    }

    @Override
    public void onClickPhoneLink(String number) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openDial(this, number);
        }
    }

    @Override
    public void onClickEmailLink(String email) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.sendEmail(this, email);
        }
    }

    @Override
    public void onClickFacebookLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            // The social network callbacks pass getActivity() to their HelpUtils opener, while the
            // web, phone and email callbacks above pass the fragment.
            HelpUtils.openFacebookLink(getActivity(), url);
        }
    }

    @Override
    public void onClickTwitterLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openTwitterLink(getActivity(), url);
        }
    }

    @Override
    public void onClickInstagramLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openInstagramLink(getActivity(), url);
        }
    }

    @Override
    public void onClickSnapchatLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            // Like every link callback here, this is ignored while mMultiClicksFilter blocks
            // clicks.
            HelpUtils.openSnapchatLink(getActivity(), url);
        }
    }

    @Override
    public void onClickYoutubeLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openYoutubeLink(getActivity(), url);
        }
    }

    @Override
    public void onClickTiktokLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openTiktokLink(getActivity(), url);
        }
    }

    @Override
    public void onClickPinterestLink(String url) {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openPinterestLink(getActivity(), url);
        }
    }

    // EVENTS

    @Subscribe
    public void onEvent(CloseActivitiesEvent event) {
        // The screen exits when the event targets NAME, comes from another instance, and concerns
        // either every club (id -1) or this club. mClub is null-checked because events can arrive
        // before it is set.
        if (event.find(NAME)) {
            if (event.mUniqueId != mUniqueId && (event.mDataId == -1 || mClub != null && event.mDataId == mClub.id)) {
                LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
                exit();
            }
        }
    }

    @Subscribe
    public void onEvent(ClubNotFoundEvent event) {
        // Registered without a thread mode, so EventBus runs it on the posting thread. Only
        // another instance's report about this same club id closes the screen.
        if (event.mUniqueId != mUniqueId) {
            if (event.mId == mClub.id) {
                LogUtils.LOGD(TAG, "ClubNotFoundEvent received:");
                exit();
            }
        }
    }

    /**
     * Runs on the main thread because it updates views. It is filtered only by club id, so every
     * open instance for this club applies the result, including the one that started the leave.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubJob.LeaveClubEventJob event) {
        LogUtils.LOGD(TAG, "LeaveClubEventJob received #" + event.mClubId);
        if (event.mClubId == mClub.id) {
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                // A successful leave clears membership locally, so the register toggle shows the
                // link text and member-only bottom buttons disappear after the rebuild.
                mClub.membership = null;
                setHeaderButtons();
                setBottomBarButtons();
                // Broadcasts the new membership with this instance's id. Other screens update,
                // while this instance's RefreshClubRegisterEvent handler skips it because the ids
                // match.
                EventBus.getDefault().post(new RefreshClubRegisterEvent(mUniqueId, true, mClub.id, mClub.membership, null));
            } else {
                // A server message is shown in a dialog. Without one, a generic failure tip is
                // shown and membership is left unchanged.
                if (!TextUtils.isEmpty(event.mErrorMessage)) {
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    mCurrentDialogFragment = new WeakReference<>(builder
                            .setContent(event.mErrorMessage)
                            .setTitle(getString(R.string.oups))
                            .setPositiveButtonText(getString(R.string.ok))
                            .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick() {
                                    // nothing to do
                                }

                                @Override
                                public void onNegativeClick() {
                                    // nothing to do
                                }

                                @Override
                                public void onCancelClick() {
                                    // nothing to do
                                }
                            })
                            .create());
                } else {
                    showTipMessage(getString(R.string.club_profile_to_leave_club_failed));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        // Applies membership changes made elsewhere. Events carrying this instance's own id are
        // skipped, because it already updated itself before posting.
        if (event.mClubId == mClub.id && event.mUniqueId != mUniqueId) {
            LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent) #" + mClub.id);
            destroyCurrentDialog();
            // The error dialog appears only for a failed change that carries a message. Other
            // failures pass silently.
            if (!event.mIsSuccessful && !TextUtils.isEmpty(event.mErrorMessage)) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(event.mErrorMessage)
                        .setTitle(getString(R.string.oups))
                        .setPositiveButtonText(getString(R.string.ok))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                // nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // nothing to do
                            }

                            @Override
                            public void onCancelClick() {
                                // nothing to do
                            }
                        })
                        .create());
            }
            // The event's membership is applied whether or not it succeeded, and then both button
            // areas are rebuilt from it.
            mClub.membership = event.mClubMembership;
            setHeaderButtons();
            setBottomBarButtons();
        }
    }
}
