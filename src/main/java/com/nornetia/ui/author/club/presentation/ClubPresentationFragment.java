/*
 * Shows a one-page presentation of a club with a single bottom-bar action chosen by Type: enter an
 * enterprise access code, log in to the booking system, ask for a discovery session, or just
 * close. readArguments fills mType and mClub once, before onViewCreated or createPagerAdapter uses
 * them. The code and discovery actions collect input in dialogs, show a waiting popup and queue a
 * ClubJob in the background. The outcome comes back as EventBus events, which close the popup and
 * either confirm and exit or show an error. The fragment is registered on the bus from onAttach to
 * onDetach.
 */
package com.nornetia.ui.author.club.presentation;

import android.content.Context;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.club.ClubJob;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.club.ClubAds;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.ui.author.user.validation.ERPValidationFragment;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.presentation.PresentationPagerAdapter;
import com.nornetia.ui.presentation.VerticalPagerFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Presents a club for one purpose (Type): joining the club of one's company with its code,
 * logging in to the club's booking system, asking for a discovery session, or only presenting a
 * club that has no manager in the app.
 */
public class ClubPresentationFragment extends VerticalPagerFragment {

    private static final String TAG = LogUtils.makeLogTag(ClubPresentationFragment.class);

    public static final String NAME = "ClubPresentationFragment";

    /**
     * Argument keys, where the club key is absent when createBundle got no club.
     */
    private static final String BUNDLE_KEY_CLUB = "club";
    private static final String BUNDLE_KEY_TYPE = "type";

    public enum Type {
        LOGIN_ENTERPRISE,
        LOGIN_BOOKING,
        DISCOVERY,
        PRESENTATION_WITHOUT_CONNECTION
    }

    /**
     * Null when no club was passed, as with createBundle(Type). The title, the join job and the
     * event handlers fall back or skip in that case.
     */
    private ClubPreview mClub;
    private Type mType;

    public static Bundle createBundle(Type type) {
        return createBundle(null, type);
    }

    /**
     * The type is stored by ordinal and read back with Type.values(), so the order of the Type
     * constants is part of the argument format.
     */
    public static Bundle createBundle(ClubPreview club, Type type) {
        Bundle bundle = new Bundle();
        if (club != null) {
            bundle.putByteArray(BUNDLE_KEY_CLUB, ParcelableUtils.marshall(club));
        }
        bundle.putInt(BUNDLE_KEY_TYPE, type.ordinal());
        return bundle;
    }

    public static ClubPresentationFragment newInstance(Bundle bundle) {
        ClubPresentationFragment fragment = new ClubPresentationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        // Runs once: a set mType means the arguments were already read, so later calls do nothing.
        if (mType == null) {
            Bundle args = getArguments();
            // A bundle without a type falls back to PRESENTATION_WITHOUT_CONNECTION, and a stored
            // ordinal must be a valid index, for example 2 gives DISCOVERY.
            mType = Type.values()[args.getInt(BUNDLE_KEY_TYPE, Type.PRESENTATION_WITHOUT_CONNECTION.ordinal())];
            if (args.containsKey(BUNDLE_KEY_CLUB)) {
                mClub = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_CLUB), ClubPreview.CREATOR);
            }
        }
    }

    @Override
    protected boolean withPersistentBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before super.onViewCreated so that mType and mClub are ready for
        // anything the base setup calls.
        readArguments();
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout.setVisibility(View.GONE);
        // Each type sets the same bottom-bar button with its own label and action, and the default
        // case covers PRESENTATION_WITHOUT_CONNECTION, whose button just exits.
        switch (mType) {
            case LOGIN_ENTERPRISE:
                mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.club_presentation_enter_code),
                        v -> askEnterpriseCode());
                break;
            case LOGIN_BOOKING:
                mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.erp_validation_login), v -> {
                    // Hands the club to the booking login screen in a GenericActivity and leaves
                    // this one.
                    UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.ERP_VALIDATION,
                            ERPValidationFragment.createBundle(mClub)));
                    exit();
                });
                break;
            case DISCOVERY:
                mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.club_discovery), v -> askDiscoveryDate());
                break;
            default:
                mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, getString(R.string.i_understood), v -> exit());
                break;
        }
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, true);
    }

    @Override
    protected RecyclerView.Adapter createPagerAdapter() {
        // Called again here so that the adapter does not depend on being built after
        // onViewCreated.
        readArguments();
        // Without a club the name is empty, so the formatted texts get an empty name.
        String clubName = mClub != null ? mClub.getAuthorFullName() : "";
        String title;
        String description;
        PresentationPageImages images = new PresentationPageImages(R.drawable.default_background_large);
        switch (mType) {
            case LOGIN_ENTERPRISE:
                title = getString(R.string.club_presentation_enterprise_title);
                description = getString(R.string.club_presentation_enterprise_description);
                break;
            case LOGIN_BOOKING:
                title = getString(R.string.club_presentation_booking_title, clubName);
                description = getString(R.string.club_presentation_booking_description);
                break;
            case DISCOVERY: {
                // Each discovery part from the club's ads wins when it is non-empty, and otherwise
                // a default is used. An ad with a title but an empty contentProspect keeps its
                // title and gets the default description with the club name.
                ClubAds discovery = mClub != null ? mClub.getDiscovery() : null;
                title = discovery != null && !TextUtils.isEmpty(discovery.title) ? discovery.title : getString(R.string.club_discovery);
                description = discovery != null && !TextUtils.isEmpty(discovery.contentProspect) ? discovery.contentProspect :
                        getString(R.string.club_presentation_discovery_description, clubName);
                // An image URL replaces the default background only when present.
                if (discovery != null && !TextUtils.isEmpty(discovery.getImageUrl())) {
                    images = new PresentationPageImages(discovery.getImageUrl());
                }
                break;
            }
            default:
                title = clubName;
                description = getString(R.string.club_presentation_without_connection_description, clubName);
                break;
        }
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(getContext());
        // One page only, always headed by the club label.
        adapter.setData(Collections.singletonList(new PresentationPage(
                getString(R.string.club), title, description, null, false, images)));
        return adapter;
    }

    private void askEnterpriseCode() {
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        // The code dialog requires at least one character before its positive action.
        TextDialogFragment.Builder builder = new TextDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.club_presentation_enter_code))
                .setTextHint(getString(R.string.club_presentation_code_hint))
                .setMinChars(1)
                .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String input) {
                        // Connectivity is checked only at confirm time, and without it an error is
                        // shown and no job is queued.
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();
                            // Queues the join with the trimmed code and the club id, or -1L
                            // without a club. The waiting popup stays until the
                            // RefreshClubRegisterEvent handler closes it.
                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                    ClubJob.join(mClub != null ? mClub.id : -1L, input.trim()));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    /**
     * The discovery session is asked for a day, then for the moment of the day that suits.
     */
    private void askDiscoveryDate() {
        // Nothing happens without a club, which also lets askDiscoverySchedule use mClub.id
        // without a check.
        if (!mMultiClicksFilter.isClickEnable() || mClub == null) {
            return;
        }
        // Tomorrow is both the preselected day and, from its start, the earliest day allowed, so
        // today and past days cannot be picked.
        DateTime tomorrow = DateTime.now().plusDays(1);
        // DatePickerDialog months run 0 to 11 and Joda months 1 to 12, hence month + 1 here and
        // getMonthOfYear() - 1 below. Picking 5 March gives month 2, which becomes new
        // DateTime(year, 3, 5, 0, 0) at midnight.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) ->
                askDiscoverySchedule(TimeUnits.dateTimeToDateServer(new DateTime(year, month + 1, day, 0, 0))),
                tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        dialog.getDatePicker().setMinDate(tomorrow.withTimeAtStartOfDay().getMillis());
        dialog.show();
    }

    /**
     * The chosen day, already in server form, is kept in date. The user then types the preferred
     * moment as free text of at least one character, and the job gets both.
     */
    private void askDiscoverySchedule(final String date) {
        TextDialogFragment.Builder builder = new TextDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(builder
                .setTitle(getString(R.string.club_presentation_discovery_schedule))
                .setTextHint(getString(R.string.club_presentation_discovery_schedule_hint))
                .setMinChars(1)
                .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String input) {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();
                            // Queues the discovery request, and the DiscoveryClubEventJob handler
                            // closes the waiting popup.
                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                    ClubJob.discovery(mClub.id, date, input.trim()));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        // Only the enterprise screen reacts, and only to access-code events, so other register
        // events are ignored.
        if (mType == Type.LOGIN_ENTERPRISE && event.mWithAccessCode) {
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.club_presentation_joined));
                exit();
            } else {
                // The event's own error text is preferred, and an empty one falls back to the
                // generic error.
                showErrorMessage(!TextUtils.isEmpty(event.mErrorMessage) ? event.mErrorMessage : getString(R.string.generic_error));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubJob.DiscoveryClubEventJob event) {
        // Events for other clubs are ignored by comparing the event's club id with this club's.
        if (mClub != null && event.mClubId == mClub.id) {
            destroyCurrentDialog();
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.club_presentation_discovery_sent));
                exit();
            } else {
                showErrorMessage(getString(R.string.generic_error));
            }
        }
    }

    @Override
    protected boolean showIndicatorSwipingText(int lastPagePosition) {
        return false;
    }

    @Override
    protected void sendAnalyticsEvent(int position) {
        // No analytics event.
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so events reach the handlers while the fragment
        // belongs to an activity. MAIN thread mode delivers them on the UI thread, where dialogs
        // and messages are handled.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, so no event arrives once detaching has begun.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
