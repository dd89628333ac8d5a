/*
 * Shows the home dashboard as a list of sections fetched from the server's dashboard endpoint, and
 * sends taps on items, item buttons and section buttons to other screens, dialogs or background
 * jobs. Each load goes through sendRequest. It is gated by a call filter and builds its query from
 * the data holder (location, filter id, data range) and from mFilterType, and preTreatData then
 * rewrites some sections before display. The free training flow runs in this order: name dialog,
 * plan wizard, onActivityResult, job, and finally the AddTrainingEvent handler, with mTrainingName
 * carried across these steps. Many EventBus events just call loadDataBySwipe, while the toolbar
 * avatar, premium and notification icons are refreshed from the logged user and the unseen
 * notification count.
 */
package com.nornetia.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.ConnectorJob;
import com.nornetia.jobs.util.FindUserLocationJob;
import com.nornetia.model.ContactType;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubAds;
import com.nornetia.model.club.ClubAdsType;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.generic.AbstractItemContext;
import com.nornetia.model.generic.ConnectorType;
import com.nornetia.model.generic.FreeTrainingType;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.generic.ItemClub;
import com.nornetia.model.generic.ItemCodeAttachment;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.model.generic.ItemExternalProduct;
import com.nornetia.model.generic.ItemFreeTrainingAction;
import com.nornetia.model.generic.ItemUserData;
import com.nornetia.model.generic.ItemUserHealth;
import com.nornetia.model.generic.Section;
import com.nornetia.model.generic.SectionType;
import com.nornetia.model.note.NotePreview;
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.model.statistic.ActivityTrendList;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.activity.wizard.ActivityWizardActivity;
import com.nornetia.ui.adapter.generic.ItemSectionAdapter;
import com.nornetia.ui.ads.AdsForm;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.club.presentation.ClubPresentationFragment;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.connector.ConnectorForm;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ContactsBottomSheetDialogFragment;
import com.nornetia.ui.dialog.DataUserRangeDialogFragment;
import com.nornetia.ui.dialog.ListBottomSheetDialogFragment;
import com.nornetia.ui.dialog.TrainingNameInputFilter;
import com.nornetia.ui.dialog.TrainingTextDialogFragment;
import com.nornetia.ui.event.ChangeAppModeEvent;
import com.nornetia.ui.event.ChangeHealthConnectPermissionsEvent;
import com.nornetia.ui.event.ConnectorsDataUpdatedEvent;
import com.nornetia.ui.event.ConnectorsUpdatedEvent;
import com.nornetia.ui.event.NoteEvent;
import com.nornetia.ui.event.RefreshBodyEvent;
import com.nornetia.ui.event.RefreshBookingStateEvent;
import com.nornetia.ui.event.RefreshBookingUpdatedEvent;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshLiveUpdatedEvent;
import com.nornetia.ui.event.RefreshNotificationsCountEvent;
import com.nornetia.ui.event.RefreshTeamEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.event.ShowToastMessageEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.note.NoteForm;
import com.nornetia.ui.note.NotesListFragment;
import com.nornetia.ui.notifications.NotificationsListFragment;
import com.nornetia.ui.partner.PartnerForm;
import com.nornetia.ui.partner.PartnerOffersListFragment;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.team.TeamForm;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingRunnerActivity;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.avatar.AvatarView;
import com.nornetia.ui.wizard.plan.PlanWizardActivity;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.device.healthconnect.HealthConnect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DashboardListFragment extends GenericItemsListFragment {

    public static final String TAG = LogUtils.makeLogTag(DashboardListFragment.class);

    /**
     * Argument key for the dashboard type string. createBundle writes it and onViewCreated reads
     * it into mFilterType, defaulting to null when the key is absent.
     */
    public static final String BUNDLE_KEY_FILTER_TYPE = "filter_type";

    /**
     * Call id given to the request filter in sendRequest; no dashboard request is built when
     * isCallEnable refuses this id.
     */
    private static final int GET_DASHBOARD_CALL = 1;

    /**
     * Search action item. It stays null until onCreateOptionsMenu runs, which is why
     * refreshItemsMenu checks it before use.
     */
    private MenuItem mItemMenuSearch;
    /**
     * Name typed in the free training dialog. It is kept in a field because it is needed only
     * later, after the plan wizard returns, when planFreeTraining queues the job with it.
     */
    private String mTrainingName;

    /**
     * Toolbar views found in onCreateView. Any of them can be null when the inflated layout lacks
     * that id, so every use below checks for null first.
     */
    protected AvatarView mAvatarView;
    protected ImageView mPremiumView;
    protected ImageView mNotificationsView;

    // Custom dashboard parameter
    private String mFilterType = null;

    /**
     * Builds the arguments for newInstance. A null filterType is stored as null and reads back as
     * null in onViewCreated.
     */
    public static Bundle createBundle(String filterType) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_FILTER_TYPE, filterType);
        return args;
    }

    /**
     * The bundle must not be null, because onViewCreated calls getArguments() and reads from it
     * without a check.
     */
    public static DashboardListFragment newInstance(Bundle b) {
        DashboardListFragment fragment = new DashboardListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Passes an empty bundle so getArguments() is never null; mFilterType then stays null.
     */
    public static DashboardListFragment newInstance() {
        return newInstance(new Bundle());
    }

    /**
     * Lets the base class inflate getLayoutResource(), then looks up the three toolbar views in
     * it. findViewById returns null for ids the layout does not contain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAvatarView = view.findViewById(R.id.avatar);
        mPremiumView = view.findViewById(R.id.premium);
        mNotificationsView = view.findViewById(R.id.notifications);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // mFilterType is read before super.onViewCreated so that it is already set for any work
        // the base class starts there. sendRequest sends this value to the server.
        mFilterType = getArguments().getString(BUNDLE_KEY_FILTER_TYPE, null);
        super.onViewCreated(v, savedInstanceState);

        // The avatar size is 35 dp converted to pixels for the current screen density.
        if (mAvatarView != null) {
            mAvatarView.setSize(UIUtils.getDpAsPixels(35));
        }

        // Runs after the filter type is known, so the title and the icon visibility match the
        // current mFilterType.
        refreshUserToolbarElements();

        if (mAvatarView != null) {
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps act only when mMultiClicksFilter allows them; the premium,
                    // notifications and search actions use the same gate.
                    if (mMultiClicksFilter.isClickEnable()) {
                        // What an avatar tap does is left to the white-label dashboard services,
                        // which receive this fragment.
                        MyApplication.getInstance().getWhiteLabelDashboardServices().onAvatarClick(DashboardListFragment.this);
                    }
                }
            });
        }

        if (mPremiumView != null) {
            // SRC_ATOP tints the icon's opaque pixels with the toolbar color and keeps its shape.
            // refreshNotificationsCounter later swaps this tint on the bell icon.
            mPremiumView.setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
            mPremiumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMultiClicksFilter.isClickEnable()) {
                        UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                    }
                }
            });
        }

        if (mNotificationsView != null) {
            mNotificationsView.setColorFilter(ContextCompat.getColor(getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
            mNotificationsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMultiClicksFilter.isClickEnable()) {
                        // The null notifications url is cast to String to select that overload of
                        // createBundle. The club notifications button passes the club's own url
                        // instead.
                        UIUtils.startActivityBottomToTop(DashboardListFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle((String) null)));
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_dashboard_list;
    }

    @Override
    protected MultiWSCallsFilter createMultiWSCallsFilter() {
        // Creates the filter that sendRequest consults with GET_DASHBOARD_CALL; the value 2500 is
        // handed to it unchanged.
        return new MultiWSCallsFilter(2500);
    }

    @Override
    protected boolean withOptionsMenu() {
        // Whether the options menu is used is decided by the white-label services, and the base
        // class takes the result.
        return MyApplication.getInstance().getWhiteLabelDashboardServices().withOptionsMenu(this);
    }

    @Override
    public void onResume() {
        // Refreshing here recolors the bell after the user returns from another screen, where the
        // unseen count held by the data holder may have changed.
        super.onResume();

        // Refresh notification counter
        refreshNotificationsCounter();
    }

    @Override
    protected int getGenericFilterId() {
        // Inside the main activity the generic filter id is the fixed value 220; in any other host
        // the base class value is used.
        return isFromMainActivity() ? 220 : super.getGenericFilterId();
    }

    @Override
    protected void selectFilterView(Filter filter) {
        // No filter view is shown. Instead the chosen filter id is saved in the data holder, and
        // sendRequest reads it on the next load. Outside the main activity nothing happens.
        if (isFromMainActivity()) {
            MyApplication.getInstance().getDataHolder().setDashboardFilterId(filter.id);
        }
    }

    @Override
    protected void removeFiltersView() {
        // Removing filters sets the saved id to null, but only when hosted in the main activity.
        if (isFromMainActivity()) {
            MyApplication.getInstance().getDataHolder().setDashboardFilterId(null);
        }
    }

    @Override
    protected void resetFiltersView() {
        // Reset writes an empty string rather than null, and does so in any host, unlike the two
        // methods above. The saved id can therefore hold three distinct states: an id, null or
        // empty.
        MyApplication.getInstance().getDataHolder().setDashboardFilterId("");
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLiveUpdatedEvent event) {
        LogUtils.LOGD(TAG, "RefreshLiveUpdatedEvent received");
        // Reloads only while attached, because the event can arrive when the fragment is detached.
        if (isAdded()) {
            loadDataBySwipe();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshBookingUpdatedEvent event) {
        LogUtils.LOGD(TAG, "RefreshBookingUpdatedEvent received");
        if (isAdded()) {
            loadDataBySwipe();
        }
    }

    @Override
    protected void reloadData(String parameters) {
        // Parameters are read as a URI query. For example,
        // "dashboard?filter_id=12&filter_type=clubs" saves filter id "12" and sets mFilterType to
        // "clubs". A missing key gives null for that value, and null or empty parameters do
        // nothing at all.
        if (isAdded()) {
            if (!TextUtils.isEmpty(parameters)) {

                Uri reloadUri = Uri.parse(parameters);
                String filterId = reloadUri.getQueryParameter("filter_id");

                MyApplication.getInstance().getDataHolder().setDashboardFilterId(filterId);
                mFilterType = reloadUri.getQueryParameter("filter_type");

                // The reload goes back through sendRequest, which sends the new filter id and
                // type.
                loadDataBySwipe();
            }
        }
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The url, search query and parameters supplied by the base class are ignored. The request
        // always targets the dashboard endpoint, using values from the data holder and
        // mFilterType. Nothing is sent when the filter refuses GET_DASHBOARD_CALL.
        if (mMultiWSCallsFilter.isCallEnable(GET_DASHBOARD_CALL)) {
            // Starts the location permission check first. The location passed below is whatever
            // the data holder holds at the moment the call is built, so a location job queued from
            // here only helps later loads.
            getCurrentUserLocation();

            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiBrowse()
                    .getGenericItemsList(new RestApiBrowse.OnGetGenericItemsListListener() {
                        @Override
                        public void onResult(Pagination pagination, GenericItemsList genericItemsList) {
                            // Both callbacks check isAdded because the response can arrive after
                            // the fragment is detached. On success the list passes through
                            // preTreatResponseData before treatResponse, with null as the first
                            // argument.
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to getDashboard()");
                                treatResponse(null, preTreatResponseData(genericItemsList));
                            }
                        }

                        @Override
                        public void onFailure(GenericException e) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to getDashboard() " + e.toString(), e);
                                showLoadingDataFailed(e);
                            }
                        }
                    }, (NetworkUtils.getBaseServerUrl("dashboard")), MyApplication.getInstance().getDataHolder().getCurrentUserLocation(),
                            MyApplication.getInstance().getDataHolder().getDashboardFilterId(), mFilterType, false, MyApplication.getInstance().getDataHolder().getUserDataRange(), -1L);
        }
    }

    @Override
    protected ArrayList<GenericItem> preTreatData(ArrayList<GenericItem> list) {

        ArrayList<GenericItem> result = super.preTreatData(list);
        boolean hasAds = false;
        boolean proposalHealth = false;

        for (int i = 0; i < result.size(); i++) {

            if (result.get(i) instanceof Section) {

                // Duplicate the club item for each additional discount ad
                Section section = (Section) result.get(i);
                // hasAds is set even when the section is left unchanged, so only the first ADS
                // section is ever considered.
                if (section.type == SectionType.ADS && !hasAds) {

                    // Expansion needs exactly one item, with at least two ads. The casts require
                    // that item to be a Club.
                    if (section.items != null && section.items.size() == 1) {

                        if (((Club) section.items.get(0)).ads != null && ((Club) section.items.get(0)).ads.size() > 1) {

                            boolean firstDiscount = true;
                            // The same Club object, not a copy, is appended once for each DISCOUNT
                            // ad after the first. Example: ads of discount, another type,
                            // discount, discount hold three discounts; the first is skipped and
                            // two are appended, so items grows from 1 to 3. The loop is bounded by
                            // the ads list, so the appends do not change how many times it runs.
                            for (int j = 0; j < ((Club) section.items.get(0)).ads.size(); j++) {

                                if (((Club) section.items.get(0)).ads.get(j).type == ClubAdsType.DISCOUNT) {

                                    if (firstDiscount) {
                                        firstDiscount = false;
                                    } else {
                                        section.items.add(((Club) section.items.get(0)));
                                    }
                                }
                            }
                        }
                    }
                    hasAds = true;
                } else if (section.type == SectionType.USER_HEALTH) {

                    // The proposal row is added only when HealthConnect is not connected and
                    // proposals are enabled. It is inserted at index 0 with isHealthConnect set to
                    // true. proposalHealth is set either way, so later USER_HEALTH sections never
                    // get one.
                    if (!HealthConnect.isConnected(getContext()) && HealthConnect.isProposalEnabled() && !proposalHealth) {
                        ItemUserHealth itemProposer = new ItemUserHealth();
                        itemProposer.isHealthConnect = true;
                        section.items.add(0, itemProposer);
                    }
                    proposalHealth = true;
                }
            }
        }

        return result;
    }

    private void getCurrentUserLocation() {
        // Wraps the base class permission check, passing false as it stands.
        // doAccessLocationTreatment below handles the outcome.
        checkAccessLocationPerms(false);
    }

    @Override
    protected void doAccessLocationTreatment(boolean isAccessLocationGranted) {
        // When permission is granted, a location job is queued only if no update is stored (0 or
        // less) or the last one is more than 1000 * 60 * 15 = 900000 ms old. Example: an update 10
        // minutes old is 600000 ms, so no job; one 16 minutes old is 960000 ms, so a job is
        // queued. Without permission nothing happens.
        if (isAccessLocationGranted) {
            long lastUserLocation = MyApplication.getInstance().getDataHolder().getLastUserLocationUpdate();
            if (lastUserLocation <= 0 || DateTime.now().getMillis() - lastUserLocation > 1000 * 60 * 15) {
                // Get current user location
                MyApplication.getInstance().getJobManager().addJobInBackground(FindUserLocationJob.findLocation());
            }
        }
    }

    @Override
    protected boolean extendClickItem(GenericItem item, Object subItem, int indexItemTree) {

        if (item instanceof TeamPreview) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TEAM, TeamForm.createBundle(((TeamPreview) item))));
        } else if (item instanceof PartnerOfferPreview) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PARTNER_OFFER, PartnerForm.createBundle(((PartnerOfferPreview) item))));
        } else if (item instanceof NotePreview) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTE, NoteForm.createBundle(((NotePreview) item))));
        } else if (item instanceof ActivityTrendList) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR, CalendarFragment.createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
        } else if (item instanceof ItemCodeAttachment) {
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUB_PRESENTATION, ClubPresentationFragment.createBundle(ClubPresentationFragment.Type.LOGIN_ENTERPRISE)));
        } else if (item instanceof ItemFreeTrainingAction) {

            ItemFreeTrainingAction action = (ItemFreeTrainingAction) item;

            // Free actions check the logged user's right first; without it the premium screen
            // opens instead. An action that is neither ACTIVITY nor TRAINING still counts as
            // handled.
            if (action.action == FreeTrainingType.ACTIVITY) {
                if (User.getLoggedUser().canLogActivity) {
                    addNewActivity();
                } else {
                    UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                }
            } else if (action.action == FreeTrainingType.TRAINING) {
                if (User.getLoggedUser().canCreateFreeTraining) {
                    addFreeTraining();
                } else {
                    UIUtils.startActivityBottomToTop(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
                }
            }

        } else if (item instanceof ItemUserHealth) {

            ItemUserHealth stats = (ItemUserHealth) item;
            // The object string picks the body data tab, and equals is called on it, so it must
            // not be null. "calories" instead posts an event that switches the main screen to the
            // diary. Any other value does nothing but still counts as handled.
            if (stats.object.equals("weight")) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                        BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.MEASUREMENTS), User.getLoggedUser().getAuthorFullName(), null));
            } else if (stats.object.equals("steps")) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                        BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.ACTIVITY), User.getLoggedUser().getAuthorFullName(), null));
            } else if (stats.object.equals("sleep")) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                        BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.SLEEP), User.getLoggedUser().getAuthorFullName(), null));
            } else if (stats.object.equals("calories")) {
                EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY, DateTime.now().getMillis(), 0, 2));
            }

        } else if (item instanceof ItemConnector) {

            ItemConnector connector = (ItemConnector) item;

            // A connected connector for which ebiody() is true opens its url. It goes to an
            // outside app when isExternalLink is set, and otherwise to the in-app web view tagged
            // with mUniqueId. Every other connector opens its setup form.
            if (connector.connected && connector.ebiody()) {

                if (connector.isExternalLink) {
                    HelpUtils.openUrl(this, connector.url);
                } else {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WEB_VIEW, WebViewFragment.createBundle(connector.url, false, mUniqueId)));
                }
            } else {

                GenericActivity.GenericType type;
                // The SCALE_CHIPSEA type gets its own screen type; all other connector types share
                // CONNECTOR.
                if (connector.type == ConnectorType.SCALE_CHIPSEA) {
                    type = GenericActivity.GenericType.CHIPSEA_SCALE_CONNECTOR;
                } else {
                    type = GenericActivity.GenericType.CONNECTOR;
                }
                UIUtils.startActivityFade(this, GenericActivity.newInstance(type, ConnectorForm.createBundle(connector)));
            }
        } else if (item instanceof ItemExternalProduct) {
            // Nothing to do
        } else if (item instanceof Club && subItem instanceof ClubAds) {
            // The indexItemTree from the click is passed to the ads form together with the club.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.ADS, AdsForm.createBundle(((Club) item), indexItemTree)));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean extendClickItemButton(GenericItem item, int idButton) {
        if (item instanceof ItemClub) {

            // This club's own notificationsUrl is passed, unlike the toolbar bell, which passes
            // null.
            if (idButton == 2) {
                // Notifications
                UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle(((ItemClub) item).notificationsUrl)));
            } else if (idButton == 1) {
                // Contacts menu

                new ContactsBottomSheetDialogFragment.Builder(getActivity(), ((ItemClub) item).club)
                        .setOnActionDialogSelectedListener(new ListBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onChoiceSelected(int choice) {

                                // The chosen index is mapped back to a ContactType. The separate
                                // if tests all compare that one value, so at most one branch runs.
                                // PHONE dials, EMAIL composes a message, TIKTOK goes through its
                                // own helper with the activity, and the remaining types open their
                                // url.
                                ContactType contactType = ContactType.fromInteger(choice);

                                if (contactType == ContactType.PHONE) {
                                    HelpUtils.openDial(DashboardListFragment.this, ((ItemClub) item).club.contacts.phone);
                                }
                                if (contactType == ContactType.EMAIL) {
                                    HelpUtils.sendEmail(DashboardListFragment.this, ((ItemClub) item).club.contacts.email);
                                } if (contactType == ContactType.FACEBOOK) {
                                    HelpUtils.openUrl(DashboardListFragment.this, ((ItemClub) item).club.contacts.facebook);
                                } if (contactType == ContactType.INSTAGRAM) {
                                    HelpUtils.openUrl(DashboardListFragment.this, ((ItemClub) item).club.contacts.instagram);
                                } if (contactType == ContactType.TIKTOK) {
                                    HelpUtils.openTiktokLink(DashboardListFragment.this.getActivity(), ((ItemClub) item).club.contacts.tiktok);
                                } if (contactType == ContactType.YOUTUBE) {
                                    HelpUtils.openUrl(DashboardListFragment.this, ((ItemClub) item).club.contacts.youtube);
                                } if (contactType == ContactType.WEB) {
                                    HelpUtils.openUrl(DashboardListFragment.this, ((ItemClub) item).club.contacts.website);
                                }
                            }
                        }).create();

            } else if (idButton == 3) {
                // Booking
                HelpUtils.openUrl(this, ((ItemClub) item).club.bookingUrl);
            } else if (idButton == 9) {
                // Location
                HelpUtils.openLocation(this, ((ItemClub) item).club.formattedAddress);
            } else if (idButton == 4) {
                // Club info
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle(((ItemClub) item).club)));
            } else if (idButton == 5) {

                // Without a sponsorship club, the same not available tip shows whether or not the
                // club has a manager. With one, a club that has a manager opens the sponsorship
                // presentation, and one without opens the club presentation in
                // PRESENTATION_WITHOUT_CONNECTION mode.
                ClubPreview club = ((ItemClub) item).club;

                if (club.getSponsorshipClub() == null) {
                    // No sponsorship for this club
                    if (club.hasManager) {
                        showTipMessage(getString(R.string.not_available));
                    } else {
                        showTipMessage(getString(R.string.not_available));
                    }
                } else {
                    if (club.hasManager) {
                        // I am sponsor for this club and it has a manager
                        UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION, SponsorshipFragment.createBundle(SponsorshipFragment.Type.CLUB_SPONSORSHIP, club)));
                    } else {
                        // I am sponsor for this club without manager
                        UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUB_PRESENTATION, ClubPresentationFragment.createBundle(club, ClubPresentationFragment.Type.PRESENTATION_WITHOUT_CONNECTION)));
                    }
                }
            } else if (idButton == 6) {
                // Right action popup

                AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder(getActivity());
                // The dialog is kept through a WeakReference in mCurrentDialogFragment, so this
                // field alone does not keep it alive. The right action's popup supplies content,
                // title and button text, and the positive button opens the popup url only when
                // that url is not empty.
                mCurrentDialogFragment = new WeakReference<>(dialog
                        .setContent((((ItemClub) item).rightAction.popup.content))
                        .setTitle((((ItemClub) item).rightAction.popup.title))
                        .setPositiveButtonText((((ItemClub) item).rightAction.popup.button))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                if (!TextUtils.isEmpty((((ItemClub) item).rightAction.popup.url))) {
                                    HelpUtils.openUrl(DashboardListFragment.this, (((ItemClub) item).rightAction.popup.url));
                                }
                            }

                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }
                        })
                        .create());
            } else if (idButton == 7) {
                // Left action popup

                AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder(getActivity());
                // Built the same way as the right popup, but from leftAction.
                mCurrentDialogFragment = new WeakReference<>(dialog
                        .setContent(((ItemClub) item).leftAction.popup.content)
                        .setTitle(((ItemClub) item).leftAction.popup.title)
                        .setPositiveButtonText(((ItemClub) item).leftAction.popup.button)
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                if (!TextUtils.isEmpty((((ItemClub) item).leftAction.popup.url))) {
                                    HelpUtils.openUrl(DashboardListFragment.this, (((ItemClub) item).leftAction.popup.url));
                                }
                            }

                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nothing to do
                            }
                        })
                        .create());

            } else if (idButton == 8) {
                // Clubs list

                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                        GenericActivity.GenericType.CLUBS_LIST, null, getString(R.string.clubs), null));
            } else {
                return false;
            }
            return true;
        } else {
            if (item instanceof ItemUserData) {
                // Only the "activity" object acts, and only for button 1, by posting an event that
                // switches the main screen to the diary. The numbers 1 and 2 are passed as they
                // stand.
                if (((ItemUserData) item).object.equals("activity")) {
                    if (idButton == 1) {
                        EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY, DateTime.now().getMillis(), 1, 2));
                    }
                }
                return true;
            } else if (item instanceof ItemConnector) {
                // Button 100 on a connector asks for a disconnect through a confirmation dialog.
                if (idButton == 100) {
                    disconnectConnector((ItemConnector)item);
                }
            }
        }

        return false;
    }

    /**
     * Asks for confirmation before disconnecting, with the positive button text in red. On confirm
     * with network, the waiting popup shows and a ConnectorJob tagged with mUniqueId is queued;
     * without network an error message shows instead. The HealthConnect step runs in both cases.
     */
    private void disconnectConnector(final ItemConnector item) {
        AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(dialog
                .setContent(getString(R.string.disconnection_confirmation, item.name))
                .setTitle(getString(R.string.disconnection))
                .setNegativeButtonText(getString(R.string.cancel))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setPositiveButtonText(getString(R.string.disconnect))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            showWaitingPopup();
                            MyApplication.getInstance().getJobManager().addJobInBackground(ConnectorJob.disconnect(mUniqueId, item.id, item.type));
                        } else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }

                        // Open HealthConnect API to disconnect
                        if (item.healthconnect()) {
                            // For a HealthConnect connector, the platform disconnect is also
                            // started when HealthConnect is available on the device; otherwise a
                            // tip says it is unsupported.
                            if (HealthConnect.isAvailable(getContext())) {
                                HealthConnect.getInstance(getContext()).disconnect(getActivity(), false);
                            } else {
                                showTipMessage(getString(R.string.health_connect_unsupported));
                            }
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }
                }).create());
    }

    /**
     * Pairs a Club with its section and its section and item indexes in the adapter, as built by
     * getClubContext.
     */
    private class ClubItemContext extends AbstractItemContext<Club> {
        public ClubItemContext(int indexSection, int indexItem, Section section, Club item) {
            super(indexSection, indexItem, section, item);
        }
    }

    private ClubItemContext getClubContext(long clubId) {
        // Scans the adapter's sections in order and returns the first Club whose id equals clubId,
        // with section index i and item index j; it returns null when none matches. Every adapter
        // entry is cast to Section, so the adapter must be an ItemSectionAdapter holding only
        // sections. Example: a match at sections[2].items[1] gives indexes 2 and 1.
        int countSection = mItemAdapter.getData().size();
        int countItems;
        for (int i = 0; i < countSection; i++) {
            Section section = (Section) ((ItemSectionAdapter)mItemAdapter).getData().get(i);
            if (section.items != null) {
                countItems = section.items.size();
                for(int j = 0; j < countItems; j++) {
                    if(section.items.get(j) instanceof Club) {
                        Club club = (Club) (section.items.get(j));
                        if (club.id == clubId) {
                            return new ClubItemContext(i, j, section, club);
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected boolean extendClickSectionButton(final Section section) {

        if (section.type == SectionType.PARTNER_OFFERS) {
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.PARTNERS_OFFERS, PartnerOffersListFragment.createBundle(section.url), getString(R.string.partner_offers), null));
        } else if (section.type == SectionType.RECENT_ACTIVITIES) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR, CalendarFragment.createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
        } else if (section.type == SectionType.TEAMS) {
            UIUtils.startActivityFade(getActivity(), RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT, getString(R.string.ranking), getString(R.string.stats_points_title), -1L, true)));
        } else if (section.type == SectionType.NOTES) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.NOTES, NotesListFragment.createBundle(section.url)));
        } else if (!TextUtils.isEmpty(section.url) && section.url.equals("/calendar")) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR, CalendarFragment.createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
        } else if (section.type == SectionType.USER_DATA) {
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA,
                    BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.MEASUREMENTS), User.getLoggedUser().getAuthorFullName(), null));
        } else if (section.type == SectionType.USER_HEALTH) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.AUTOMATIC_TRACKING, null, getString(R.string.setting_tracking_title), null));
        } else if (section.type == SectionType.USER_RANGE_ACTIVITIES) {
            showUserRangeFormats();
        } else {
            return false;
        }
        return true;
    }

    private void showUserRangeFormats() {

        // Only the plain positive click reloads. sendRequest reads getUserDataRange from the data
        // holder on each load, so the reload uses whatever range is stored at that time.
        DataUserRangeDialogFragment.Builder dialog = new DataUserRangeDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(dialog
                .setTitle(getString(R.string.user_data_range_title))
                .setSubtitle(getString(R.string.user_data_range_subtitle))
                .setOnActionDialogSelectedListener(new DataUserRangeDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick() {
                        loadDataBySwipe();
                    }

                    @Override
                    public void onPositiveClick(String value) {
                        // Nothing to do
                    }

                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }
                })
                .create());
    }

    private void refreshUserToolbarElements() {

        // The title and each icon's visibility are delegated to the white-label services with
        // mFilterType. Calling this again after mFilterType or the logged user changes updates
        // them.
        MyApplication.getInstance().getWhiteLabelDashboardServices().setTitle(mFilterType, this);

        // While an avatar upload is in progress the url passed is null, so setAvatar gets only the
        // gender's default small avatar resource.
        if (mAvatarView != null) {
            // Avatar
            mAvatarView.setAvatar((MyApplication.getInstance().getDataHolder().isUserAvatarInProgress()) ? null
                            : UIUtils.getSmallImageUrl(User.getLoggedUser().picture),
                    User.getLoggedUserGender().getDefaultSmallAvatarResId());
            mAvatarView.setBackgroundColor(User.getLoggedUser().getAvatarColorId());

            MyApplication.getInstance().getWhiteLabelDashboardServices().setAvatarMenuVisibility(mAvatarView, mFilterType, this);
        }

        // Premium
        if (mPremiumView != null) {
            MyApplication.getInstance().getWhiteLabelDashboardServices().setPremiumMenuVisibility(mPremiumView, mFilterType, this);
        }

        // Notifications
        if (mNotificationsView != null) {
            MyApplication.getInstance().getWhiteLabelDashboardServices().setNotificationMenuVisibility(mNotificationsView, mFilterType, this);
        }
    }

    private String getCurrentDate() {
        // Today's date in the server date format. It is the date given to the activity wizard and
        // to the plan wizard.
        return TimeUnits.dateTimeToDateServer(DateTime.now());
    }

    private void addNewActivity() {
        UIUtils.startActivityFade(this, ActivityWizardActivity.newInstance(ActivityWizardActivity.createBundle(mUniqueId, getCurrentDate())));
    }

    private void addFreeTraining() {

        // The plan date is taken when the name dialog opens, not when it is confirmed, and is
        // final so the listener can capture it.
        final String originalPlanDate = getCurrentDate();

        TrainingTextDialogFragment.Builder dialog = new TrainingTextDialogFragment.Builder(getActivity());
        // The name must be 3 to 60 characters and passes through TrainingNameInputFilter. On
        // confirm the name goes into mTrainingName, the keyboard is hidden, and the plan wizard
        // starts with the typed comment.
        mCurrentDialogFragment = new WeakReference<>(dialog
                .setTitle(getString(R.string.training_name))
                .setTextHint(getString(R.string.training_name_hint))
                .setMaxChars(60)
                .setMinChars(3)
                .setFormatInputFilter(new TrainingNameInputFilter())
                .setErrorMinCharsResId(R.string.error_training_name_too_short)
                .setOnActionDialogSelectedListener(new TrainingTextDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onPositiveClick(String name, String comment) {
                        mTrainingName = name;
                        UIUtils.hideKeyboard(getActivity());
                        planTraining(comment, originalPlanDate);
                    }

                    @Override
                    public void onPositiveClick(String name) {
                        // Nothing to do
                    }

                    @Override
                    public void onCancelClick() {
                        // Nothing to do
                    }

                    @Override
                    public void onNegativeClick() {
                        // Nothing to do
                    }
                })
                .create());
    }

    private void planTraining(String comment, String originalPlanDate) {
        // Starts the plan wizard for a result. Request code 67037 must match the check in
        // onActivityResult, which ignores any other code. The 2, null and false arguments are
        // passed as they stand.
        UIUtils.startActivityForResultFade(this, PlanWizardActivity.newInstance(2, originalPlanDate, null, false, comment), 67037);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only while attached, on RESULT_OK, for the plan request code, and it forwards to
        // the base class in every case. The plan comes from the "plan_result" extra, so data must
        // not be null on that path.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 67037) {
                    planFreeTraining((AddTrainingRequestParams) data.getParcelableExtra("plan_result"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void planFreeTraining(final AddTrainingRequestParams params) {
        if (ActivityType.isCrossTraining(params.getActivityTypeId())) {

            if (TimeUnits.isNow(params.datetime, params.date)) {

                AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(dialog
                        .setContent(getString(R.string.training_finish_confirmation))
                        .setPositiveButtonText(getString(R.string.training_finalized))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                        .setNegativeButtonText(getString(R.string.content_todo))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                planFreeTraining(params, ContentState.FINISHED);
                            }

                            @Override
                            public void onCancelClick() {
                                // Nothing to do
                            }

                            @Override
                            public void onNegativeClick() {
                                planFreeTraining(params, ContentState.TODO);
                            }
                        })
                        .create());
            } else {
                if (TimeUnits.isPastFromNow(params.datetime, params.date)) {
                    planFreeTraining(params, ContentState.FINISHED);
                } else {
                    planFreeTraining(params, ContentState.TODO);
                }
            }
        } else {
            planFreeTraining(params, ContentState.TODO);
        }
    }

    private void planFreeTraining(AddTrainingRequestParams params, ContentState state) {

        // Queues the job that creates the training, named mTrainingName and tagged with mUniqueId
        // so the reply can be matched. Without network only an error shows and no job is queued.
        if (NetworkUtils.isConnectivityAvailable()) {
            showWaitingPopup();

            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.addFreeTraining(
                    mUniqueId, params.datetime, params.date, mTrainingName, params.activityTypeId, state, -1L));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        // The current dialog is dismissed on every reply, whoever sent it. After that, the handler
        // acts only on a success whose mUniqueId is this fragment's own.
        destroyCurrentDialog();

        if (event.mIsSuccessful && event.mUniqueId == mUniqueId) {
            // Start training form
            String trainingDate = null;
            // The date comes from mTrainingDateTime when it is set, and otherwise from the plain
            // date string.
            if (event.mTrainingDateTime != null) {
                trainingDate = TimeUnits.dateTimeToDateServer(event.mTrainingDateTime);
            } else {
                trainingDate = event.mTrainingDate;
            }

            LogUtils.LOGD(TAG, "AddTrainingEventJob received #" + trainingDate);

            // Only cross or body building trainings open anything. When the training is not in the
            // future the runner starts, with its date and isToday taken from trainingDate; a
            // future one opens the training form.
            if (event.mTraining.isCrossTraining() || event.mTraining.isBodyBuildingTraining()) {
                boolean isFuture = TimeUnits.isFutureFromNow(event.mTrainingDateTime, event.mTrainingDate);
                if (!isFuture && (event.mTraining.isBodyBuildingTraining() || event.mTraining.isCrossTraining())) {
                    TrainingRunnerActivity.startTrainingRunner(getActivity(), event.mTraining.getId(), event.mTraining.getName(),
                            TimeUnits.dateServerToDateTime(trainingDate).getMillis(), TimeUnits.isToday(trainingDate),
                            event.isForceEditMode(), -1L);
                } else {
                    UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING, TrainingForm.createBundle(event.mTraining.getId(), event.mTraining.getName())));
                }
            }
        }
    }

    private void refreshNotificationsCounter() {
        if (mNotificationsView != null) {
            // The bell turns red when the data holder reports any unseen notification and goes
            // back to the toolbar color when the count is 0 or less.
            mNotificationsView.setColorFilter((MyApplication.getInstance().getDataHolder().getNbUnseenNotifs() > 0)
                    ? ContextCompat.getColor(getContext(), R.color.red) : ContextCompat.getColor(getContext(), R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected String getNoResultTitle() {
        // The four no-result overrides share one condition: the white-label check, the main
        // activity as host, and mFilterType equal to "clubs". When it holds, the empty state
        // speaks of clubs and its action opens the clubs list; otherwise the base class texts and
        // listener are used.
        return (HelpUtils.isAppartFitnessWhiteLabel() && isFromMainActivity() && StringUtils.equals(mFilterType, "clubs")) ? getString(R.string.user_profile_no_clubs_result_title) : super.getNoResultTitle();
    }

    @Override
    protected String getNoResultSubTitle() {
        return (HelpUtils.isAppartFitnessWhiteLabel() && isFromMainActivity() && StringUtils.equals(mFilterType, "clubs")) ? getString(R.string.user_profile_no_clubs_result_subtitle) : super.getNoResultSubTitle();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return (HelpUtils.isAppartFitnessWhiteLabel() && isFromMainActivity() && StringUtils.equals(mFilterType, "clubs")) ? getString(R.string.search) : super.getNoDataAvailableActionTitle();
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        return (HelpUtils.isAppartFitnessWhiteLabel() && isFromMainActivity() && StringUtils.equals(mFilterType, "clubs"))
                ? new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.CLUBS_LIST, null,
                                getString(R.string.clubs), null));
                    }
                }
                : super.getNoDataAvailableActionListener();
    }

    /**
     * Create the options menu (action bar).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the search item so refreshItemsMenu can set its visibility from mFilterType; the
        // bell tint is refreshed at the same time.
        inflater.inflate(R.menu.menu_dashboard, menu);
        mItemMenuSearch = menu.findItem(R.id.menu_search);
        refreshItemsMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void refreshItemsMenu() {
        // Search
        if (mItemMenuSearch != null) {
            MyApplication.getInstance().getWhiteLabelDashboardServices().setSearchMenuVisibility(mItemMenuSearch, mFilterType, this);
        }

        refreshNotificationsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the clubs list, behind the click filter. The method returns false for every
        // item, search included, so no tap is reported as consumed here.
        if (item.getItemId() == R.id.menu_search) {
            if (mMultiClicksFilter.isClickEnable()) {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.CLUBS_LIST, null, getString(R.string.clubs), null));
            }
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteEvent event) {
        // Unlike the two isAdded-guarded handlers near the top, this handler and most of those
        // below reload without checking isAdded.
        LogUtils.LOGD(TAG, "NoteEvent received");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshNotificationsCountEvent event) {
        LogUtils.LOGD(TAG, "RefreshNotificationsCountEvent received");
        refreshNotificationsCounter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(RefreshUserLoggedEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");
        // The base class handles the event first. The toolbar is then refreshed because the avatar
        // and the icon visibility depend on the logged user.
        super.onEvent(event);
        
        // Refresh toolbar items
        refreshUserToolbarElements();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeAppModeEvent event) {
        LogUtils.LOGD(TAG, "ChangeAppModeEvent received");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(RefreshUserEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserEvent received:");
        super.onEvent(event);

        // Base handling runs for any user, but only a change to the logged user refreshes the
        // toolbar.
        if (event.mUser.id == User.getLoggedUser().id) {
            // Refresh toolbar items
            refreshUserToolbarElements();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(FormJob.UpdateFormEvent event) {
        LogUtils.LOGD(TAG, "UpdateFormEvent received:");
        // Form updates and form deletions cause a reload only when they succeed.
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(FormJob.DeleteFormEvent event) {
        LogUtils.LOGD(TAG, "DeleteFormEvent received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshTeamEvent event) {
        LogUtils.LOGD(TAG, "RefreshTeamEvent received:");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetSettingEvent event) {
        // A successful settings change reloads whoever made it; unlike SetUserEventJob below,
        // there is no mUniqueId check.
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob event) {
        LogUtils.LOGD(TAG, "SetUserEventJob received");
        // Skips the reload when the change came from this fragment, whose mUniqueId matches, and
        // reloads for changes made elsewhere.
        if (event.mIsSuccessful && event.mUniqueId != mUniqueId) {
            loadDataBySwipe();
        }
    }

    /**
     * With no threadMode, EventBus delivers this on the posting thread, so this reload starts on
     * whatever thread posted the event, unlike the MAIN handlers.
     */
    @Subscribe
    public void onEvent(RefreshBodyEvent event) {
        LogUtils.LOGD(TAG, "RefreshBodyEvent() received");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryDieteticEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryDieteticEvent() received");
        // Reloads only for today. The event date must be non-empty and equal, ignoring case, to
        // today's date in server format. Example: an edit to yesterday's diary posts yesterday's
        // date and is ignored.
        if (!TextUtils.isEmpty(event.mDate) && TimeUnits.dateTimeToDateServer(DateTime.now()).equalsIgnoreCase(event.mDate)) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionJob.RefreshDayNutrientsEvent event) {
        LogUtils.LOGD(TAG, "RefreshDayNutrientsEvent received:");
        // Same today-only rule as the diet event, with the added need for a successful job.
        if (event.mIsSuccessful && !TextUtils.isEmpty(event.mDate) && TimeUnits.dateTimeToDateServer(DateTime.now()).equalsIgnoreCase(event.mDate)) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsUpdatedEvent event) {
        LogUtils.LOGD(TAG, "ConnectorsUpdatedEvent() received");
        // Connector list changes, connector data changes and HealthConnect permission changes all
        // fetch the dashboard again through loadDataBySwipe.
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowToastMessageEvent event) {
        LogUtils.LOGD(TAG, "ShowToastMessageEvent received:");
        // Only shows the event's message as a tip; nothing is reloaded.
        showTipMessage(event.mMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshBookingStateEvent event) {
        LogUtils.LOGD(TAG, "RefreshBookingStateEvent received:");
        // Booking state changes reload unconditionally, while subscribe and unsubscribe replies
        // below reload only when they succeed.
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SubscribeEventJob event) {
        LogUtils.LOGD(TAG, "SubscribeEventJob received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.UnsubscribeEventJob event) {
        LogUtils.LOGD(TAG, "UnsubscribeEventJob received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsDataUpdatedEvent event) {
        LogUtils.LOGD(TAG, "ConnectorsDataUpdatedEvent received:");
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeHealthConnectPermissionsEvent event) {
        LogUtils.LOGD(TAG, "ChangeHealthConnectPermissionsEvent() received");
        loadDataBySwipe();
    }

    // The generic menu is disabled on the dashboard
    @Override
    protected boolean genericMenuEnabled() {
        return false;
    }
}
