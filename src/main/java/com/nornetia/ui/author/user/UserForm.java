/*
 * Shows one user's profile: a header with name, avatar, a summary line and counters for points,
 * feeds and followers, then badges, an activity trend, contacts, a description and a contents
 * list. The arguments either flag the logged user or carry a marshalled UserCompact preview, and
 * onViewCreated builds mUser from that. startDataLoading then calls getUser, whose success
 * replaces mUser through refreshUser and redraws every slice and button. mUser is the state every
 * listener, callback and event handler reads. Follow and unfollow change it at once and roll it
 * back on failure, and the EventBus subscribers either patch it or fetch the user again when other
 * screens report changes.
 */
package com.nornetia.ui.author.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.nutrition.NutritionPlanJob;
import com.nornetia.jobs.photo.UserPhotoJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.Badge;
import com.nornetia.model.ContentState;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.Image;
import com.nornetia.model.Permission;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserAccountTypeClub;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserContentReportReason;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemSliceBadgeAdapter;
import com.nornetia.ui.author.DashboardAuthorListFragment;
import com.nornetia.ui.author.PhotosGalleryActivity;
import com.nornetia.ui.author.user.badge.BadgeFragment;
import com.nornetia.ui.author.user.badge.UserBadgesListFragment;
import com.nornetia.ui.author.user.body.BodyDataCategoriesFragment;
import com.nornetia.ui.author.user.network.UserNetworkActivity;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.chat.ChatConversationFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.UserDialogFragment;
import com.nornetia.ui.dialog.UserReportDialogFragment;
import com.nornetia.ui.event.AddPhotoEvent;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.ConnectorsDataUpdatedEvent;
import com.nornetia.ui.event.RefreshBodyEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.RemoveCoachPresentationEvent;
import com.nornetia.ui.event.ShowBadgeEvent;
import com.nornetia.ui.event.UserNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.more.MoreFragment;
import com.nornetia.ui.newsfeed.NewsFeedFragment;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.photo.PhotoActivity;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.widget.form.AuthorFormFragment;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.slice.SliceActivitiesTrend;
import com.nornetia.ui.widget.slice.SliceBadgesList;
import com.nornetia.ui.widget.slice.SliceContacts;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LocationUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Profile form built on AuthorFormFragment. It also acts as the SliceContacts link listener, so
 * taps on contact links in the contacts slice come back to the onClick*Link methods at the end of
 * the class.
 */
public class UserForm extends AuthorFormFragment implements SliceContacts.OnClickLinkListener {
    /*---------------------------------------------------------------------------
      Attributes
      ---------------------------------------------------------------------------*/
    private static final String TAG = LogUtils.makeLogTag(UserForm.class);
    // calls
    private static final int GET_USER_CALL = 1;
    // resources
    private MenuItem mItemMenuPlus;
    // data
    private User mUser;
    // slices
    private SliceBadgesList mBadgesListView;
    /**
     * These slice views are assigned in bindChildForm and stay null until it runs. onViewCreated
     * and refreshUser dereference them without null checks.
     */
    private SliceActivitiesTrend mActivitiesTrendView;
    private SliceContacts mContactsView;
    private SliceText mDescriptionView;


    /*---------------------------------------------------------------------------
      Constants
      ---------------------------------------------------------------------------*/
    public static final String BUNDLE_KEY_USER_PREVIEW = "user_preview";
    public static final String BUNDLE_KEY_USER_ID = "user_id";
    public static final String BUNDLE_KEY_USER_GENDER = "user_gender";
    /**
     * No createBundle overload sets this key. Only the no-argument newInstance does, so any bundle
     * built by createBundle makes onViewCreated read the marshalled preview instead of the logged
     * user.
     */
    public static final String BUNDLE_KEY_USER_LOGGED = "user_logged";
    /**
     * Tag carried in the CloseActivitiesEvent that onViewCreated posts and matched in its handler.
     * Opening a profile therefore closes other UserForm instances that show the same user.
     */
    public static final String NAME = "UserForm";
    public static final String BUNDLE_KEY_USER = "user";
    public static final String BUNDLE_KEY_USER_NAME = "user_name";


    /*---------------------------------------------------------------------------
      Constructor
      ---------------------------------------------------------------------------*/
    public static Bundle createBundle(UserCompact userCompact) {
        // -1 stands for "no notification". The chain then also passes -1 for the target user id.
        return createBundle(userCompact, -1);
    }

    public static Bundle createBundle(long userId) {
        // Wraps a bare id in a UserCompact. Until getUser answers, the screen only knows this id
        // and whatever defaults that preview has.
        return createBundle(new UserCompact(userId));
    }

    /**
     * Same as the single-argument form with a notification id, and no target user (-1).
     */
    public static Bundle createBundle(UserCompact userCompact, long notifId) {
        return createBundle(userCompact, notifId, -1);
    }

    /**
     * Builds a new Bundle each call. BUNDLE_KEY_USER_LOGGED is left unset, so it reads as false in
     * onViewCreated.
     */
    public static Bundle createBundle(UserCompact userCompact, long notifId, long userTargetId) {
        Bundle bundle = new Bundle();
        // The preview is copied into a fresh UserCompact, marshalled to bytes and stored under
        // BUNDLE_KEY_USER_PREVIEW. onViewCreated unmarshals it with UserCompact.CREATOR, so both
        // sides must use the same Parcelable layout.
        bundle.putByteArray(BUNDLE_KEY_USER_PREVIEW, ParcelableUtils.marshall(new UserCompact(userCompact)));
        // Stored under literal keys rather than the class constants; -1 in either key means the
        // value is absent.
        bundle.putLong("notif_id", notifId);
        bundle.putLong("user_target_id", userTargetId);
        return bundle;
    }

    /**
     * Profile of the logged-in user: the bundle only carries BUNDLE_KEY_USER_LOGGED = true.
     */
    public static UserForm newInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_USER_LOGGED, true);
        return newInstance(bundle);
    }

    /**
     * Any non-null bundle becomes the fragment arguments as given. A null bundle falls back to the
     * logged-user profile, and the recursion ends because newInstance() always passes a non-null
     * bundle.
     */
    public static UserForm newInstance(Bundle bundle) {
        if (bundle != null) {
            final UserForm webFragment = new UserForm();
            webFragment.setArguments(bundle);
            return webFragment;
        } else {
            return newInstance();
        }
    }


    /*---------------------------------------------------------------------------
      Activity
      ---------------------------------------------------------------------------*/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are assumed present; both newInstance variants always set them.
        Bundle bundle = getArguments();
        boolean userLogged = bundle.getBoolean(BUNDLE_KEY_USER_LOGGED, false);
        // Picks the user source. The logged flag wins, otherwise the preview bytes are
        // unmarshalled into a UserCompact and wrapped in a User. A bundle with neither the flag
        // nor preview bytes leaves nothing to unmarshal.
        mUser = userLogged ? User.getLoggedUser() : new User((UserCompact) ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_USER_PREVIEW), UserCompact.CREATOR));
        // mUser is assigned before the base class runs its own view setup, so everything after
        // this line can read mUser.id.
        super.onViewCreated(view, savedInstanceState);
        // Needed so onCreateOptionsMenu below is called and the plus and settings items exist.
        setHasOptionsMenu(true);
        // close useless activities
        EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, mUser.id, new String[]{NAME}));
        // setBadgesListView
        mBadgesListView.setHeader(getContext().getString(R.string.badges));
        // Each adapter gets a fresh unique integer id from HelpUtils.
        mBadgesListView.setAdapter(new ItemSliceBadgeAdapter(HelpUtils.generateUniqueInteger(), getContext()));
        // "See all" opens the full badge list for this user, passing the id and the total badge
        // count so the list can page beyond the badges shown here.
        mBadgesListView.setAction(getString(R.string.see_all), v -> {
            // mMultiClicksFilter drops rapid repeated taps so the activity is started only once.
            if (mMultiClicksFilter.isClickEnable())
                UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.USER_BADGES,
                                UserBadgesListFragment.createBundle(mUser.id, mUser.nbBadges),
                                mUser.getAuthorFullName(), null));
        });
        // The tapped position indexes the adapter's current data. The first BadgeFragment argument
        // is true only when the profile belongs to the logged user.
        mBadgesListView.setOnItemListClickListener(new PagingList.OnItemListClickListener() {
            @Override
            public void onItemClick(int position, boolean longClick) {
                // No multi-click check here, unlike the "see all" action, so a double tap can
                // start two badge screens.
                UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.BADGE_DETAILS,
                                BadgeFragment.createBundle(mUser.id == User.getLoggedUser().id, (Badge) mBadgesListView.getAdapter().getData().get(position))));
            }
        });
        // setActivitiesTrendSlice
        mActivitiesTrendView.setHeader(getString(R.string.user_profile_activity_trend),
                getString(R.string.user_profile_activity_trend_chart_title), null, view1 -> {
                    // Both the header action and, later in refreshUser, the trend slice itself
                    // route through openCalendar, which applies the access rule.
                    if (mMultiClicksFilter.isClickEnable())
                        openCalendar();
                });
        // setContactSlice
        mContactsView.setTitle(getString(R.string.contacts));
        // Only the slice titles are set here. Contacts and description content arrive in
        // refreshUser after the user is fetched.
        mDescriptionView.setTitle(getString(R.string.description));
        // start loading
        startDataLoading();
    }

    /**
     * Title used until refreshHeader replaces it with the user's full name.
     */
    @Override
    protected String getDefaultTitle() {
        return getString(R.string.main_menu_item_profile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar upload flag lives in the shared DataHolder and can change while this screen
        // is paused, so the spinner is resynced on every resume.
        refreshPostActionsInProgress();
    }

    @Override
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        // Retry simply re-runs getUser, which sends nothing when connectivity is missing or
        // mMultiWSCallsFilter refuses GET_USER_CALL.
        return v -> getUser();
    }

    @Override
    protected View.OnClickListener getOnClickButtonListener() {
        // The base form's main button does the same as the retry button.
        return getOnClickRetryConnectionListener();
    }

    /**
     * getUser keeps the pending request in mNetworkPendingGetRequest. Its success callback
     * replaces mUser and redraws through refreshUser; its failure callback either leaves the form
     * or reports that the data could not be loaded.
     */
    @Override
    protected void startDataLoading() {
        // call web services to get user informations
        getUser();
    }


    /*---------------------------------------------------------------------------
      User Interface
      ---------------------------------------------------------------------------*/
    @Override
    protected int getChildFormLayoutResource() {
        // Layout inflated into the base form. It must contain every id looked up in bindChildForm.
        return R.layout.user_form;
    }

    @Override
    protected void bindChildForm(View view) {
        mBadgesListView = view.findViewById(R.id.badges);
        mActivitiesTrendView = view.findViewById(R.id.activities_trend);
        // mContentsListView is a base-class field; this form fills it in setContentsList.
        mContentsListView = view.findViewById(R.id.content);
        mContactsView = view.findViewById(R.id.contacts);
        mDescriptionView = view.findViewById(R.id.description);
    }

    @Override
    protected void clickOnAvatar() {
        // Taps on the avatar are ignored while an avatar upload is in progress, because setAvatar
        // then shows the placeholder rather than the real picture.
        if (!MyApplication.getInstance().getDataHolder().isUserAvatarInProgress()) {
            // Own profile opens the change, delete or see menu. On another profile the tap only
            // opens the gallery, and only if at least one picture exists; otherwise it does
            // nothing.
            if (mUser.id == User.getLoggedUser().id)
                doActionOnAvatar();
            else if (mUser.picture != null && mUser.picture.size() > 0)
                UIUtils.startActivityZoomEnter(UserForm.this, PhotosGalleryActivity.newInstance(
                        PhotosGalleryActivity.createBundle(mUser.id, mUser.picture, true)));
        }
    }

    /**
     * With a picture, the user chooses an action from UserDialogFragment. Without one there is
     * nothing to see or delete, so the photo picker opens directly.
     */
    private void doActionOnAvatar() {
        if (mUser.picture != null && mUser.picture.size() > 0)
            /* Dialog : Image Action */
            new UserDialogFragment.Builder(getActivity(), mUser, mUserTargetId).setOnActionDialogSelectedListener(actionIndex -> {
                // The selected index is mapped to an action enum; values not handled below are
                // ignored.
                switch (UserDialogFragment.getAction(actionIndex)) {
                    case CHANGE_IMAGE:
                        // The trailing 1 is the action type that the AddPhotoEvent handler below
                        // requires before it uploads the result as the avatar, and mUniqueId
                        // identifies this form to the picker.
                        UIUtils.startActivityFade(UserForm.this, PhotoActivity.newInstance(
                                PhotoActivity.createBundle(mUniqueId, false, 1)));
                        break;
                    case DELETE_IMAGE:
                        // Deletion goes straight to the server with no confirmation dialog.
                        deletePicture();
                        break;
                    case SEE_IMAGE:
                        // Gallery opened with this user's id and picture list.
                        UIUtils.startActivityZoomEnter(UserForm.this, PhotosGalleryActivity.newInstance(
                                PhotosGalleryActivity.createBundle(mUser.id, mUser.picture, true)));
                        break;
                    default:
                        break;
                }
            }).create();
        else
            UIUtils.startActivityFade(UserForm.this, PhotoActivity.newInstance(
                    PhotoActivity.createBundle(mUniqueId, false, 1)));
    }


    /* -------------------------------------------------------------------------
     * Calls
     ------------------------------------------------------------------------- */

    // get user informations
    private void getUser() {
        // check network connectivity
        if (isConnectivityAvailable() && mMultiWSCallsFilter.isCallEnable(GET_USER_CALL))
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiUser().getUser(
                    new RestApiUser.OnGetUserListener() {
                        @Override
                        public void onResult(User user) {
                            // isAdded guards every network callback in this class, so answers that
                            // arrive after the fragment is detached touch no views.
                            if (isAdded()) {
                                LogUtils.LOGD(TAG, "Successful to getUser() #" + mUser.id);
                                // The server user replaces the preview wholesale, including every
                                // field the later redraw reads.
                                refreshUser(user);
                            }
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            if (isAdded()) {
                                // mUser.id is still the requested id here, because failure never
                                // replaces mUser.
                                LogUtils.LOGE(TAG, "Failed to getUser() #" + mUser.id + " " + exception.toString(), exception);
                                // 404 shows the "unknown user" text and 403 shows the server's own
                                // message. Any other status keeps the form and marks the data as
                                // not loaded.
                                if (exception.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND
                                        || exception.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    // unknown or inaccessible user: leave the form
                                    showTipMessage(exception.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN ? exception.getMessage() : getString(R.string.unknown_user));
                                    // Other UserForm instances showing this id exit on this event;
                                    // the sending instance is skipped by the mUniqueId check in
                                    // the handler.
                                    EventBus.getDefault().post(new UserNotFoundEvent(mUniqueId, mUser.id));
                                    exit();
                                } else
                                    adviseDataTreatment(false);
                            }
                        }
                    }, mUser.id);
    }


    /* -------------------------------------------------------------------------
     * Display methods
     ------------------------------------------------------------------------- */

    @Override
    protected void refreshHeader(boolean isFirstSetElement) {
        // Any exception while filling the header is logged, reported to Crashlytics and turned
        // into a failed-data state instead of crashing the screen.
        try {
            setTitle(mUser.getAuthorFullName());
            // Two overloads are called in turn: the picture list, which also writes mUser.picture,
            // and then the avatar color id.
            setAvatar(mUser.picture);
            setAvatar(mUser.getAvatarColorId());
            setFlag(mUser.countryFlag);
            // Builds the summary line below the name; see setInformation.
            setInformation();
            setQuotes(mUser.quotes);
            // Each counter shows its value only when its remote feature flag is on, otherwise "-".
            // The click listener checks the same flag again, so a disabled feature never opens its
            // screen. The pattern repeats for feeds and followers.
            mCharacteristicsView.setInfo(R.id.characteristic_points,
                    getResources().getQuantityString(R.plurals.nb_points,
                            mUser.nbPoints), // title
                    RemoteSetup.getSetup().getBooleanParam("FEATURE_RANKING_ENABLED") ?
                            StringUtils.toStringQuantityIndex(mUser.nbPoints) : "-", // value
                    new View.OnClickListener() {
                        // The points counter opens the ranking by points, centred on this user's
                        // id.
                        @Override
                        public void onClick(View view) {
                            if (mMultiClicksFilter.isClickEnable()
                                    && RemoteSetup.getSetup().getBooleanParam("FEATURE_RANKING_ENABLED")) {
                                UIUtils.startActivityFade(UserForm.this,
                                        RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT,
                                                getString(R.string.ranking), getString(R.string.stats_points_title), mUser.id)));
                            }
                        }
                    });
            mCharacteristicsView.setInfo(R.id.characteristic_feeds,
                    getResources().getQuantityString(R.plurals.nb_feeds, mUser.nbFeeds), // title
                    RemoteSetup.getSetup().getBooleanParam("FEATURE_NEWSFEED_ENABLED") ?
                            StringUtils.toStringQuantityIndex(mUser.nbFeeds) : "-", // value
                    new View.OnClickListener() {
                        // The feeds counter opens the news feed filtered to this user.
                        @Override
                        public void onClick(View view) {
                            if (mMultiClicksFilter.isClickEnable()
                                    && RemoteSetup.getSetup().getBooleanParam("FEATURE_NEWSFEED_ENABLED")) {
                                UIUtils.startActivityFade(UserForm.this,
                                        GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST,
                                                NewsFeedFragment.createBundle(mUser)));
                            }
                        }
                    });
            mCharacteristicsView.setInfo(R.id.characteristic_followers,
                    getResources().getQuantityString(R.plurals.nb_followers, mUser.nbFollowers), // title
                    RemoteSetup.getSetup().getBooleanParam("FEATURE_COMMUNITY_ENABLED") ?
                            StringUtils.toStringQuantityIndex(mUser.nbFollowers) : "-", // value
                    new View.OnClickListener() {
                        // The followers counter opens this user's network screen, passing false as
                        // the last flag.
                        @Override
                        public void onClick(View view) {
                            if (mMultiClicksFilter.isClickEnable()
                                    && RemoteSetup.getSetup().getBooleanParam("FEATURE_COMMUNITY_ENABLED")) {
                                UIUtils.startActivityFade(UserForm.this,
                                        UserNetworkActivity.newInstance(UserNetworkActivity.createBundle(mUser.getAuthorFullName(), mUser.id, false)));
                            }
                        }
                    });
            // Header buttons are rebuilt on every call except the first set. refreshUser and the
            // RefreshBodyEvent handler both pass false.
            if (!isFirstSetElement)
                setHeaderButtons();
        } catch (Exception exception) {
            // The exception is swallowed here; the failed-data state below is how the screen
            // reports it.
            LogUtils.LOGE(TAG, "refreshHeader() failed: ", exception);
            CrashlyticsUtils.log(TAG, exception);
            adviseDataTreatment(false);
        }
    }


    /* -------------------------------------------------------------------------
     * Display methods slices
     ------------------------------------------------------------------------- */

    private void openCalendar() {
        // The calendar opens for the own profile, when the user's training permission is anything
        // but PRIVATE, or when the logged user is an attached coach of this user. Otherwise only a
        // tip is shown.
        if (mUser.id == User.getLoggedUser().id || mUser.trainingPermission != Permission.PRIVATE || mUser.isAttachedCoach(User.getLoggedUser().id))
            UIUtils.startActivityFade(UserForm.this, GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR,
                    CalendarFragment.createBundle(DateTime.now().getMillis(), mUser, mUserTargetId)));
        else
            showTipMessage(getString(R.string.user_workouts_not_accessible));
    }

    /**
     * Central redraw after a fetch or a logged-user refresh. adviseDataTreatment(true) comes last,
     * so success is reported only when every step before it completed without throwing.
     */
    private void refreshUser(User user) {
        // Replaced before drawing, so every listener created below reads the new object.
        mUser = user;
        try {
            refreshHeader(false);
            // Contacts are shown only for professional accounts. Nothing in this class makes the
            // slice visible again after it is hidden.
            if (!mUser.isProfessional()) {
                mContactsView.setVisibility(View.GONE);
            } else {
                mContactsView.setContacts(mUser.contacts, this);
            }
            // The check follows the visibility change above. For a hidden contacts slice the
            // description gets a 24 dp top margin, so it does not sit directly against the section
            // above.
            if (mContactsView.getVisibility() != View.VISIBLE) {
                ((LinearLayoutCompat.LayoutParams) mDescriptionView.getLayoutParams()).topMargin = UIUtils.getDpAsPixels(24);
            }
            // The description follows the same professional-only rule as contacts.
            if (!mUser.isProfessional()) {
                mDescriptionView.setVisibility(View.GONE);
            } else {
                mDescriptionView.setInfo(mUser.about, true);
            }
            // The total count is passed with the partial list, which the "see all" action relies
            // on.
            mBadgesListView.setData(mUser.badges, mUser.nbBadges);
            // Badges show when the feature flag is on and either this is the own profile or the
            // user has at least one badge. With the flag on, another user with an empty or null
            // badge list hides the slice, while the own profile shows it even when empty.
            boolean badgesVisibility = RemoteSetup.getSetup().getBooleanParam("FEATURE_BADGES_ENABLED")
                    && (mUser.id == User.getLoggedUser().id || (mUser.badges != null && mUser.badges.size() > 0));
            mBadgesListView.setVisibility(badgesVisibility ? View.VISIBLE : View.GONE);
            // The slice's own click goes through openCalendar like the header action, so the same
            // access rule applies.
            mActivitiesTrendView.setData(mUser.activitiesTrend,
                    null, view -> {
                        if (mMultiClicksFilter.isClickEnable())
                            openCalendar();
                    });
            // The trend is hidden for professionals and for club MANAGER or COACH account types.
            // Otherwise it needs at least one of four activity-related feature flags to be on.
            boolean activityTrendVisible = !mUser.isProfessional() // visible for users (no club manager, no coach) and only if features enabled
                    && (mUser.accountTypeClub != UserAccountTypeClub.MANAGER && mUser.accountTypeClub != UserAccountTypeClub.COACH)
                    && (RemoteSetup.getSetup().getBooleanParam("FEATURE_ADD_FREE_TRAINING_ENABLED")
                    || RemoteSetup.getSetup().getBooleanParam("FEATURE_ADD_ACTIVITY_ENABLED")
                    || RemoteSetup.getSetup().getBooleanParam("FEATURE_WORKOUTS_ENABLED")
                    || RemoteSetup.getSetup().getBooleanParam("FEATURE_PROGRAMS_ENABLED"));
            mActivitiesTrendView.setVisibility(activityTrendVisible ? View.VISIBLE : View.GONE);
            // Contents and bottom-bar buttons are drawn after the header, since they read the same
            // freshly replaced mUser.
            setContentsList();
            setBottomBarButtons();
            adviseDataTreatment(true);
        } catch (Exception exception) {
            // A failure in any step above leaves the slices drawn so far and reports a failed-data
            // state.
            LogUtils.LOGE(TAG, "refreshUser() failed: ", exception);
            CrashlyticsUtils.log(TAG, exception);
            adviseDataTreatment(false);
        }
    }

    /**
     * The list takes the contents exactly as the server sent them.
     */
    private void setContentsList() {
        mContentsListView.setData(mUser.contents);
    }

    /**
     * Opens the detail screen for a tapped content item and returns true when it recognised the
     * item type. Any other item type returns false.
     */
    @Override
    public boolean extendShowItem(GenericItem view, Object returnData) {
        /* Show Program */
        if (view instanceof ProgramPreview) {
            ProgramPreview programView = (ProgramPreview) view;
            // A program preview linked to a user program opens that user's copy with mUser and a
            // true flag. Otherwise the bare program preview opens with no user.
            if (programView.userProgram != null)
                UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                                ProgramForm.createBundle(programView.userProgram, mUser, true, mUserTargetId)));
            else
                UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM,
                                ProgramForm.createBundle(programView, null, mUserTargetId)));
            return true;
        }
        /* Show Nutrition Plan */
        else if (view instanceof NutritionPlanPreview) {
            // A plan with a state on the own profile opens as this user's plan. Any plan on
            // another user's profile takes the public branch, whatever its state.
            NutritionPlanPreview nutritionPlanPreview = (NutritionPlanPreview) view;
            // user nutrition plan or public
            if (nutritionPlanPreview.getState() != null && mUser.id == User.getLoggedUser().id)
                UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN,
                                NutritionPlanForm.createBundle(nutritionPlanPreview, mUser)));
            // public
            else {
                // In the public branch the source plan is preferred when the preview has one,
                // otherwise the preview itself is opened.
                NutritionPlanPreview nutritionPlanFind = nutritionPlanPreview.source != null ? nutritionPlanPreview.source
                        : nutritionPlanPreview;
                UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN,
                                NutritionPlanForm.createBundle(nutritionPlanFind)));
            }
            return true;
        }
        /* Show Training */
        else if (view instanceof TrainingPreview) {
            TrainingPreview trainingPreview = (TrainingPreview) view;
            // Trainings always open with the profile user and the target user id.
            UIUtils.startActivityFade(UserForm.this,
                    GenericActivity.newInstance(GenericActivity.GenericType.TRAINING,
                            TrainingForm.createBundle(mUser, trainingPreview, mUserTargetId)));
            return true;
        }
        return false;
    }

    @Override
    protected void setBottomBarButtons() {
        // Buttons are cleared first, because this method runs again after joins, leaves and coach
        // events and would otherwise add duplicates.
        clearBottomBarButtons();
        // The appointment button needs all five conditions: the user is a PERSONAL_TRAINER, has an
        // appointment URL, is not the logged user, the logged user is attached to them, and the
        // logged user is not a PERSONAL_TRAINER too.
        if (mUser.accountTypeClub == UserAccountTypeClub.PERSONAL_TRAINER &&
                !TextUtils.isEmpty(mUser.appointmentUrl) && mUser.id != User.getLoggedUser().id &&
                User.getLoggedUser().isAttachedCoach(mUser) && User.getLoggedUser().accountTypeClub != UserAccountTypeClub.PERSONAL_TRAINER) {
            setBottomBarButton(R.id.bottom_bar_appointment_button, getString(R.string.schedule_appointment), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpUtils.openUrl(getActivity(), mUser.appointmentUrl);
                }
            });
        }
        // Offers button: a public PERSONAL_TRAINER seen by someone else opens the author's offers
        // listing.
        if (mUser.isPublicCoach && mUser.accountTypeClub == UserAccountTypeClub.PERSONAL_TRAINER && mUser.id != User.getLoggedUser().id) {
            setBottomBarButton(R.id.bottom_bar_see_offers_button, getString(R.string.see_coach_offers), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtils.startActivityFade(UserForm.this, GenericActivity.newInstance(GenericActivity.GenericType.BROWSE_AUTHOR_OFFERS,
                            DashboardAuthorListFragment.createBundle(mUser, -1), mUser.getAuthorFullName(), getString(R.string.browse_contents)));
                }
            });
        }
        // Contact needs both the canContact flag and a non-empty email. The email body is filled
        // with the logged user's name and email and this user's name.
        if (mUser.canContact && !TextUtils.isEmpty(mUser.email)) {
            setBottomBarButton(R.id.bottom_bar_contact_button, getString(R.string.contact), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpUtils.sendEmail(UserForm.this, mUser.email, getString(R.string.coach_contact_email_subject),
                            getString(R.string.coach_contact_email_body, User.getLoggedUser().getAuthorFullName(), User.getLoggedUser().email, mUser.getAuthorFullName()));
                }
            });
        }
        // Bottom bar visibility is recomputed after the buttons are rebuilt, presumably hiding it
        // when none was added.
        refreshBottomBarVisibility();
    }

    private void addPicture(PhotoEditor photoEditor) {
        // Online, the upload runs as a background job and the spinner is resynced right after
        // queueing it. Offline, the editor's context is cleared and an error is shown.
        if (NetworkUtils.isConnectivityAvailable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(UserPhotoJob.postAvatar(photoEditor));
            refreshPostActionsInProgress();
        } else {
            // The photo editor is only cleared on this offline path; on the upload path the job
            // receives it.
            photoEditor.clearContext(true);
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    private void refreshPostActionsInProgress() {
        // The spinner mirrors the app-wide upload flag, so an upload started on another screen
        // also shows here.
        boolean isAvatarInProgress = MyApplication.getInstance().getDataHolder().isUserAvatarInProgress();
        mSpinnerAvatarImageView.setVisibility(isAvatarInProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * The avatar is cleared on screen before the request is sent. setAvatar(null) also sets
     * mUser.picture to null.
     */
    private void deletePicture() {
        if (NetworkUtils.isConnectivityAvailable()) {
            setAvatar(null);
            getWebServicesModule().provideRestApiUser().deleteUserPicture(new RestApiUser.OnDeleteUserPictureListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode) {
                    if (isAdded()) {
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LogUtils.LOGD(TAG, "Successful to deleteUserPicture() #" + mUser.id);
                            // On success both the shown user and the logged user lose their
                            // picture, and the updated user is saved to the local database by a
                            // background job.
                            mUser.picture = null;
                            User.getLoggedUser().picture = null;
                            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserToDb(mUser));
                        } else { // treatment error
                            setAvatar(mUser.picture);
                            // An error result code and a network failure show the same message.
                            showTipMessage(getString(R.string.delete_image_failed));
                            LogUtils.LOGE(TAG, "Failed to deleteUserPicture() #" + mUser.id);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        setAvatar(mUser.picture);
                        showTipMessage(getString(R.string.delete_image_failed));
                        LogUtils.LOGE(TAG, "Failed to deleteUserPicture() #" + mUser.id + " " + exception.toString(), exception);
                    }
                }
            });
        } else
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
    }

    /**
     * Writes the list into mUser.picture as a side effect. While an upload is in progress it
     * passes a null URL, so the gender's default small avatar is shown instead of a picture that
     * is about to change.
     */
    private void setAvatar(ArrayList<Image> pictures) {
        mUser.picture = pictures;
        boolean isAvatarInProgress = MyApplication.getInstance().getDataHolder().isUserAvatarInProgress();
        setAvatar(isAvatarInProgress ? null : UIUtils.getSmallImageUrl(mUser.picture), mUser.getGender().getDefaultSmallAvatarResId());
    }

    /**
     * All three buttons are hidden first; each branch below shows only the ones it configures. The
     * third button is never shown by this class.
     */
    private void setHeaderButtons() {
        mButton1View.setVisibility(View.GONE);
        mButton2View.setVisibility(View.GONE);
        mButton3View.setVisibility(View.GONE);
        // my user
        if (mUser.id == User.getLoggedUser().id) {
            mButton1View.setOnCheckBeforeSelect(true);
            mButton1View.setUnselectedText(getString(R.string.modify), true);
            mButton1View.setOnClickToggleListener((v, isChecked) ->
                    UIUtils.startActivityBottomToTop(getActivity(),
                            SettingsActivity.newInstance(SettingsActivity.createBundle(SettingsActivity.Preference.USER_PROFILE))));
            mButton1View.setVisibility(View.VISIBLE);
            if (RemoteSetup.getSetup().getBooleanParam("FEATURE_BODY_DATA_ENABLED")) {
                mButton2View.setOnCheckBeforeSelect(true);
                mButton2View.setUnselectedText(getString(R.string.measurements), true);
                mButton2View.setOnClickToggleListener((v, isChecked) ->
                        UIUtils.startActivityFade(getActivity(),
                                GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA_CATEGORIES,
                                        BodyDataCategoriesFragment.createBundle(mUser))));
                mButton2View.setVisibility(View.VISIBLE);
            }
        }
        // other user
        else {
            // A non-trainer is a plain follow toggle: "subscribe" when not followed, "unsubscribe"
            // when followed.
            if (mUser.accountTypeClub != UserAccountTypeClub.PERSONAL_TRAINER) { // if no coach
                mButton1View.setOnCheckBeforeSelect(true);
                mButton1View.setOnCheckBeforeUnSelect(true);
                mButton1View.setUnselectedText(getString(R.string.subscribe), true);
                mButton1View.setSelectedText(getString(R.string.unsubscribe), true);
                // The selected state comes from mUser.following, not from the toggle's own state.
                mButton1View.setSelected(mUser.following);
                mButton1View.setOnClickToggleListener((v, isChecked) -> {
                    // The action is chosen from mUser.following, so the button's isChecked value
                    // is not used.
                    if (mUser.following)
                        unfollowUser();
                    else
                        followUser();
                });
                mButton1View.setVisibility(View.VISIBLE);
            } else {
                // Selected label for a trainer: "unlink" after a successful attachment, "pending"
                // for a public coach in any other state, otherwise "unsubscribe".
                mButton1View.setSelectedText(mUser.coachAttachmentState == CoachMembership.SUCCESS ?
                        getString(R.string.unlink_to) : (mUser.isPublicCoach ? getString(R.string.link_to_pending)
                        : getString(R.string.unsubscribe)), true);
                // Unselected label is "link" for a public coach and "subscribe" for a private one.
                mButton1View.setUnselectedText(mUser.isPublicCoach ? getString(R.string.link_to) : getString(R.string.subscribe), true);
                mButton1View.setOnCheckBeforeUnSelect(true);
                mButton1View.setOnCheckBeforeSelect(true);
                // The button shows as selected when the user is followed or the attachment is
                // SUCCESS or PENDING.
                mButton1View.setSelected(mUser.following || (mUser.coachAttachmentState == CoachMembership.SUCCESS) || (mUser.coachAttachmentState == CoachMembership.PENDING));
                mButton1View.setOnClickToggleListener((v, isChecked) -> {
                    // The attachment state takes precedence over following. A public coach with a
                    // PENDING state leaves. A public coach with no state joins. A private coach
                    // falls back to follow or unfollow.
                    if (mUser.coachAttachmentState == CoachMembership.SUCCESS || mUser.coachAttachmentState == CoachMembership.PENDING)
                        leaveCoach();
                    else if (mUser.isPublicCoach)
                        joinCoach();
                    else if (mUser.following)
                        unfollowUser();
                    else
                        followUser();
                });
                // coach write button
                mButton2View.setOnCheckBeforeSelect(true);
                mButton2View.setOnCheckBeforeUnSelect(true);
                mButton2View.setUnselectedText(getString(R.string.write), true);
                mButton2View.setSelectedText(getString(R.string.write), true);
                // The write button appears only when the logged user is an attached coach of this
                // user and chat is enabled for both accounts.
                mButton2View.setVisibility(User.getLoggedUser().isAttachedCoach(mUser) && User.getLoggedUser().isChatEnabled() && mUser.isChatEnabled() ? View.VISIBLE : View.GONE);
                mButton2View.setOnClickToggleListener((v, isChecked) -> UIUtils.startActivityFade(UserForm.this,
                        GenericActivity.newInstance(GenericActivity.GenericType.CHAT_CONVERSATION,
                                ChatConversationFragment.createBundle(User.toUserChat(mUser), null))));
                // For trainers the first button is always shown; only the write button depends on
                // conditions.
                mButton1View.setVisibility(View.VISIBLE);
            }
        }
        // Base-class step that applies the visibility of the buttons set above.
        setButtonsVisibility();
    }

    /**
     * Builds the single summary line under the name from optional parts, in order: a "follows you"
     * prefix, gender, age, height, weight, city and country. Each part is skipped when its data is
     * empty.
     */
    private void setInformation() {
        boolean isNoMyUser = (mUser.id != User.getLoggedUser().id);
        boolean isBirthday = mUser.birthday != null && !TextUtils.isEmpty(mUser.birthday.data);
        boolean isCity = mUser.city != null && !TextUtils.isEmpty(mUser.city.data);
        boolean isCountry = !TextUtils.isEmpty(mUser.countryCode);
        boolean isHeight = !TextUtils.isEmpty(mUser.height);
        boolean isWeight = !TextUtils.isEmpty(mUser.weight);
        StringBuilder info = new StringBuilder();
        // "Follows you" appears only on another user's profile that has the following flag,
        // upper-cased and followed by a bullet.
        if (isNoMyUser && mUser.following)
            info.append(getString(R.string.user_profile_follows_you).toUpperCase() + " \u2022 ");
        // Only male and female get an abbreviation; any other gender adds nothing.
        if (mUser.getGender() == Gender.MALE || mUser.getGender() == Gender.FEMALE)
            info.append(mUser.getGender().toAbbrString().toUpperCase());
        // Age is computed from the birthday text and joined with ", ", but only when something
        // already precedes it.
        if (isBirthday) {
            if (info.length() > 0)
                info.append(", ");
            info.append(HelpUtils.calculateAge(mUser.birthday.data));
        }
        if (isHeight) {
            if (info.length() > 0)
                info.append(" ");
            // Height opens an em-dash segment.
            info.append("\u2014 " + HeightUnits.toString(mUser.height, true, false, true));
        }
        if (isWeight) {
            if (info.length() > 0)
                info.append(" ");
            // Weight follows height after " / ", or opens its own em-dash segment when there is no
            // height. Because of the space added just before it, the two are joined by two spaces
            // and a slash.
            info.append((isHeight ? " / " : "\u2014 ") + WeightUnits.toString(mUser.weight, true, false));
        }
        // One em dash introduces the place, whether it is city, country or both; a comma joins
        // city and country only when both are present.
        if (isCity || isCountry) {
            if (info.length() > 0)
                info.append(" ");
            info.append("\u2014 ");
        }
        if (isCity) {
            info.append(mUser.city.data);
            if (isCountry)
                info.append(", ");
        }
        if (isCountry)
            info.append(LocationUtils.convertCountryCodeToCountryName(mUser.countryCode));
        SpannableString infoSpannableString = new SpannableString(info);
        if (isNoMyUser && mUser.following) {
            ForegroundColorSpan textColor = new ForegroundColorSpan(ColorUtils.getThemeAccent1Color(getContext()));
            // Only the prefix is coloured with the theme accent. The span length is taken from the
            // string before upper-casing, which assumes upper-casing keeps the length.
            infoSpannableString.setSpan(textColor, 0, getString(R.string.user_profile_follows_you).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setInformation(infoSpannableString);
    }


    /* -------------------------------------------------------------------------
     * Options Menu
     ------------------------------------------------------------------------- */

    @Override
    protected boolean isOptionsItemMenuEnable() {
        // The options item is enabled only once mUser exists and it is not the logged user's own
        // profile.
        return mUser != null && mUser.id != User.getLoggedUser().id;
    }

    @Override
    protected void refreshStateMenuItems() {
        super.refreshStateMenuItems();
        // The visibility of the plus item is decided by the white-label services, which are told
        // whether this is the own profile.
        if (mItemMenuPlus != null && mUser != null)
            MyApplication.getInstance().getWhiteLabelUserFormServices().setPlusMenuVisibility(
                    mItemMenuPlus, mUser.id == User.getLoggedUser().id, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and mItemMenuPlus captured before super runs, so the base class
        // already sees the item.
        inflater.inflate(R.menu.menu_user_form, menu);
        mItemMenuPlus = menu.findItem(R.id.menu_settings);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void getMenuItemsDrawable(ArrayList<Drawable> drawables) {
        // plus
        if (mItemMenuPlus != null)
            drawables.add(mItemMenuPlus.getIcon());
        // The plus icon is added before the base class adds its own drawables.
        super.getMenuItemsDrawable(drawables);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance to handle the item; only the settings item is
        // handled here.
        if (super.onOptionsItemSelected(item))
            return true;
        else if (item.getItemId() == R.id.menu_settings) {
            UIUtils.startActivityFade(getActivity(),
                    GenericActivity.newInstance(GenericActivity.GenericType.MORE, MoreFragment.createBundle()));
            return true;
        }
        return false;
    }

    @Override
    protected void openOptionsBottomSheet() {
        // Dialog: User Action
        new UserDialogFragment.Builder(getActivity(), mUser, mUserTargetId).setOnActionDialogSelectedListener(actionIndex -> {
            // Actions of the options sheet for another user; values not handled below are ignored.
            switch (UserDialogFragment.getAction(actionIndex)) {
                case BLOCK:
                    blockUser();
                    break;
                case REPORT:
                    reportUser();
                    break;
                case SEE_STATS:
                    UIUtils.startActivityFade(getActivity(),
                            GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA_CATEGORIES,
                                    BodyDataCategoriesFragment.createBundle(mUser)));
                    break;
                default:
                    break;
            }
        }).create();
    }

    private void blockUser() {
        // alert dialog : confirmation
        AlertDialogFragment.Builder alertDialogBuilder = new AlertDialogFragment.Builder(getActivity());
        // The dialog is held through a weak reference in mCurrentDialogFragment, so
        // destroyCurrentDialog can dismiss it without keeping it alive.
        mCurrentDialogFragment = new WeakReference<>(
                alertDialogBuilder.setTitle(getString(R.string.block_user_confirmation_title, mUser.firstname))
                        .setContent(getString(R.string.block_user_confirmation_content))
                        .setPositiveButtonText(getString(R.string.block))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                if (NetworkUtils.isConnectivityAvailable()) {
                                    // The block runs as a background job. The waiting popup stays
                                    // until the BlockUserEventJob handler below dismisses it and
                                    // exits when the blocked id matches.
                                    showWaitingPopup();
                                    MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.blockUser(mUser));
                                } else
                                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create());
    }

    private void reportUser() {
        // list dialog : report reason
        UserReportDialogFragment.Builder listDialogBuilder = new UserReportDialogFragment.Builder(getActivity(), mUser.firstname);
        listDialogBuilder.setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {

            @Override
            public void onChoiceSelected(int which) {
                // The chosen list index is converted straight into a report reason.
                UserContentReportReason report = UserContentReportReason.fromInteger(which);
                if (NetworkUtils.isConnectivityAvailable()) {
                    getWebServicesModule().provideRestApiUser().reportUser(new RestApiUser.OnReportUserListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            if (isAdded()) {
                                if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                                    LogUtils.LOGD(TAG, "Successful to reportUser() #" + mUser.id + " report#" + report.toString());
                                    showTipMessage(getString(R.string.user_report_sent_successful));
                                } else {
                                    LogUtils.LOGE(TAG, "Failed to reportUser() #" + mUser.id + " report#" + report.toString());
                                    showTipMessage(getString(R.string.user_report_sent_failed));
                                }
                            }
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            if (isAdded()) {
                                LogUtils.LOGE(TAG, "Failed to reportUser() #" + mUser.id + " report#" + report.toString() + " " + exception.toString(), exception);
                                // A 404 or 403 while reporting is treated like getUser's failure:
                                // show a tip, close other forms for this id and leave.
                                if (exception.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND
                                        || exception.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    // unknown or inaccessible user: leave the form
                                    showTipMessage(exception.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN ? exception.getMessage() : getString(R.string.unknown_user));
                                    EventBus.getDefault().post(new UserNotFoundEvent(mUniqueId, mUser.id));
                                    exit();
                                } else
                                    showTipMessage(getString(R.string.user_report_sent_failed));
                            }
                        }
                    }, mUser.id, report);
                } else
                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onClearClick() {
            }
        });
        mCurrentDialogFragment = new WeakReference<>(listDialogBuilder.create());
    }

    private void followUser() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // Optimistic update: the button flips before the request is sent, and only ERROR or a
            // failure rolls it back.
            mUser.following = true;
            setHeaderButtons();
            getWebServicesModule().provideRestApiUser().followUser(new RestApiUser.OnFollowUserListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode) {
                    if (isAdded()) {
                        // Only ERROR counts as failure; any other result code is treated as
                        // success.
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LogUtils.LOGE(TAG, "Failed to followUser() #" + mUser.id);
                            showTipMessage(getString(R.string.follow_user_failed));
                            mUser.following = false;
                            setHeaderButtons();
                        } else {
                            LogUtils.LOGD(TAG, "Successful to followUser() #" + mUser.id);
                            // Other screens for the same user refresh. This instance ignores its
                            // own event because of the mUniqueId check in the RefreshUserEvent
                            // handler.
                            EventBus.getDefault().post(new RefreshUserEvent(mUniqueId, mUser));
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        LogUtils.LOGE(TAG, "Failed to followUser() #" + mUser.id + " " + exception.toString(), exception);
                        // A 409 conflict shows the server's message; every other failure shows the
                        // generic "follow failed" text.
                        showTipMessage(exception.getStatusCode() == HttpURLConnection.HTTP_CONFLICT ? exception.getMessage() :
                                getString(R.string.follow_user_failed));
                        mUser.following = false;
                        setHeaderButtons();
                    }
                }
            }, mUser.id);
        } else
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
    }

    private void unfollowUser() {
        // alert dialog : confirmation
        AlertDialogFragment.Builder alertDialogBuilder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(
                alertDialogBuilder.setContent(getString(R.string.unfollow_user_confirmation, mUser.firstname))
                        .setPositiveButtonText(getString(R.string.unfollow))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                if (NetworkUtils.isConnectivityAvailable()) {
                                    // After confirmation the button flips at once and is reverted
                                    // on ERROR or failure, mirroring followUser.
                                    mUser.following = false;
                                    setHeaderButtons();
                                    getWebServicesModule().provideRestApiUser().unfollowUser(new RestApiUser.OnUnfollowUserListener() {
                                        @Override
                                        public void onResult(RestApiBase.ResultCode resultCode) {
                                            if (isAdded()) {
                                                if (resultCode == RestApiBase.ResultCode.ERROR) {
                                                    LogUtils.LOGE(TAG, "Failed to unfollowUser() #" + mUser.id);
                                                    showTipMessage(getString(R.string.unfollow_user_failed));
                                                    mUser.following = true;
                                                    setHeaderButtons();
                                                } else {
                                                    LogUtils.LOGD(TAG, "Successful to unfollowUser() #" + mUser.id);
                                                    EventBus.getDefault().post(new RefreshUserEvent(mUniqueId, mUser));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(GenericException exception) {
                                            if (isAdded()) {
                                                LogUtils.LOGE(TAG, "Failed to unfollowUser() #" + mUser.id + " " + exception.toString(), exception);
                                                showTipMessage(getString(R.string.unfollow_user_failed));
                                                mUser.following = true;
                                                setHeaderButtons();
                                            }
                                        }
                                    }, mUser.id);
                                } else
                                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create());
    }

    private void joinCoach() {
        if (NetworkUtils.isConnectivityAvailable()) {
            // The waiting popup opened here is closed by destroyCurrentDialog in both callbacks
            // before anything else runs.
            showWaitingPopup();
            getWebServicesModule().provideRestApiUser().joinCoach(new RestApiUser.OnJoinCoachListener() {
                @Override
                public void onResult(RestApiBase.ResultCode resultCode) {
                    if (isAdded()) {
                        destroyCurrentDialog();
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LogUtils.LOGE(TAG, "Failed to joinCoach() #" + mUser.id);
                            showTipMessage(getString(R.string.user_profile_to_join_coach_failed));
                        } else {
                            LogUtils.LOGD(TAG, "Successful to joinCoach() #" + mUser.id);
                            // A successful request leaves the attachment PENDING, not SUCCESS, so
                            // the header shows the pending label until a later fetch says
                            // otherwise.
                            mUser.coachAttachmentState = CoachMembership.PENDING;
                            setHeaderButtons();
                            setBottomBarButtons();
                            // The last two flags mark success and not a leave; receivers of the
                            // same user set the state to PENDING.
                            EventBus.getDefault().post(new RefreshCoachAttachmentEvent(mUniqueId, mUser.id, true, false));
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception) {
                    if (isAdded()) {
                        destroyCurrentDialog();
                        LogUtils.LOGE(TAG, "Failed to joinCoach() #" + mUser.id + " " + exception.toString(), exception);
                        // On failure mUser is unchanged, so the header keeps its previous state.
                        showTipMessage(getString(R.string.user_profile_to_join_coach_failed));
                    }
                }
            }, mUser.id, false);
        }
    }

    private void leaveCoach() {
        // alert dialog : confirmation
        AlertDialogFragment.Builder alertDialogBuilder = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(
                alertDialogBuilder.setContent(getString(R.string.user_profile_to_leave_coach_confirmation, mUser.firstname))
                        .setPositiveButtonText(getString(R.string.confirm))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getActivity(), R.color.red))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onPositiveClick() {
                                if (NetworkUtils.isConnectivityAvailable()) {
                                    // Like joinCoach, the waiting popup is closed through
                                    // destroyCurrentDialog in both callbacks.
                                    showWaitingPopup();
                                    getWebServicesModule().provideRestApiUser().leaveCoach(new RestApiUser.OnLeaveCoachListener() {
                                        @Override
                                        public void onResult(RestApiBase.ResultCode resultCode) {
                                            if (isAdded()) {
                                                destroyCurrentDialog();
                                                if (resultCode == RestApiBase.ResultCode.ERROR) {
                                                    LogUtils.LOGE(TAG, "Failed to leaveCoach() #" + mUser.id);
                                                    showTipMessage(getString(R.string.user_profile_to_leave_coach_failed));
                                                } else {
                                                    LogUtils.LOGD(TAG, "Successful to leaveCoach() #" + mUser.id);
                                                    // null clears the attachment. The header then falls
                                                    // back to the follow or public-coach labels.
                                                    mUser.coachAttachmentState = null;
                                                    setHeaderButtons();
                                                    setBottomBarButtons();
                                                    // The last flag marks a leave, so other forms for
                                                    // this user clear their attachment state.
                                                    EventBus.getDefault().post(new RefreshCoachAttachmentEvent(mUniqueId, mUser.id, true, true));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(GenericException exception) {
                                            if (isAdded()) {
                                                destroyCurrentDialog();
                                                LogUtils.LOGE(TAG, "Failed to leaveCoach() #" + mUser.id + " " + exception.toString(), exception);
                                                showTipMessage(getString(R.string.user_profile_to_leave_coach_failed));
                                            }
                                        }
                                    }, mUser.id, false);
                                } else
                                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));

                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        })
                        .create());
    }


    /* ------------------------------------------------
     * Implements OnClickLinkListener
     * ------------------------------------------------ */
    @Override
    public void onClickAddressLink(String address) {
        // nothing
    }

    @Override
    public void onClickWebLink(String web) {
        // Each link handler goes through mMultiClicksFilter so a double tap does not open two
        // external screens.
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openUrl(this, web);
    }

    @Override
    public void onClickPhoneLink(String phone) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openDial(this, phone);
    }

    @Override
    public void onClickEmailLink(String email) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.sendEmail(this, email);
    }

    @Override
    public void onClickFacebookLink(String facebook) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openFacebookLink(getActivity(), facebook);
    }

    @Override
    public void onClickTwitterLink(String twitter) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openTwitterLink(getActivity(), twitter);
    }

    @Override
    public void onClickInstagramLink(String instagram) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openInstagramLink(getActivity(), instagram);
    }

    @Override
    public void onClickSnapchatLink(String snapchat) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openSnapchatLink(getActivity(), snapchat);
    }

    @Override
    public void onClickYoutubeLink(String youtube) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openYoutubeLink(getActivity(), youtube);
    }

    @Override
    public void onClickTiktokLink(String tiktok) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openTiktokLink(getActivity(), tiktok);
    }

    @Override
    public void onClickPinterestLink(String pinterest) {
        if (mMultiClicksFilter.isClickEnable())
            HelpUtils.openPinterestLink(getActivity(), pinterest);
    }

    /* -------------------------------------------------------------------------
     * Eventbus methods
     ------------------------------------------------------------------------- */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.UpdateFormEvent event) {
        LogUtils.LOGD(TAG, "UpdateFormEvent received:");
        // Any successful form update or delete triggers a refetch, once mUser exists.
        if (event.mIsSuccessful && mUser != null)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.DeleteFormEvent event) {
        LogUtils.LOGD(TAG, "DeleteFormEvent received:");
        if (event.mIsSuccessful && mUser != null)
            getUser();
    }

    @Subscribe
    public void onEvent(CloseActivitiesEvent event) {
        // Exits when the event names this form, came from another instance, and targets any user
        // (-1) or this user, unless this fragment is hosted from the main activity. For example,
        // opening user 42 closes an older UserForm for 42 but not one for user 7.
        if (event.find(NAME) && event.mUniqueId != mUniqueId && (event.mDataId == -1 || (mUser != null && event.mDataId == mUser.id)) && !isFromMainActivity()) {
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");
            exit();
        }
    }

    @Subscribe
    public void onEvent(UserNotFoundEvent event) {
        // Closes other forms for a user that a 404 or 403 just marked as gone. The sending
        // instance stays, since it exits on its own.
        if (event.mUniqueId != mUniqueId && event.mId == mUser.id) {
            LogUtils.LOGD(TAG, "UserNotFoundEvent received:");
            exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {
        LogUtils.LOGD(TAG, "RefreshCoachAttachmentEvent received:");
        // Only events from other instances that succeeded and target this user are applied.
        if (event.mUniqueId != mUniqueId && event.mIsSuccessful && mUser.id == event.mId) {
            // A leave clears the attachment, a join from elsewhere is taken as PENDING; only the
            // bottom bar is rebuilt.
            mUser.coachAttachmentState = event.mIsLeave ? null : CoachMembership.PENDING;
            setBottomBarButtons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        // Height and weight strings come from the server, so a unit change needs a refetch.
        if (mUser != null)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserLoggedEvent received:");
        // The event's user replaces mUser only when this form shows the logged user.
        if (mUser.id == User.getLoggedUser().id) {
            refreshUser(event.mUser);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent event) {
        LogUtils.LOGD(TAG, "RefreshUserAccountTypeEvent received:");
        // Copies only the account type from the logged user; nothing is redrawn here.
        if (mUser.id == User.getLoggedUser().id)
            mUser.accountType = User.getLoggedUser().accountType;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.DeleteTrainingEvent event) {
        LogUtils.LOGD(TAG, "DeleteTrainingEventJob received #" + event.mTrainingId);
        // Only deleting a FINISHED or CANCELED training triggers a refetch.
        if (event.mIsSuccessful
                && (event.mTrainingState == ContentState.FINISHED
                || event.mTrainingState == ContentState.CANCELED))
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent) #" + event.mClubId);
        // Refetches for every club registration change, whatever club id the event carries.
        getUser();
    }

    @Subscribe
    public void onEvent(RemoveCoachPresentationEvent event) {
        // On the own profile only the bottom bar is rebuilt.
        if (mUser.id == User.getLoggedUser().id)
            setBottomBarButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.BlockUserEventJob event) {
        // The waiting popup is dismissed for every block result, but the form exits only for a
        // successful block of this user.
        destroyCurrentDialog();
        if (event.mIsSuccessful && mUser != null && event.mUser.id == mUser.id)
            exit(); // exit for user is no more accessible
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddPhotoEvent event) {
        // Action type 1 is the value this form passes to PhotoActivity, so photos picked for other
        // purposes are ignored.
        if (mUser.id == User.getLoggedUser().id && event.mActionType == 1) {
            if (event.mIsSuccessful) {
                LogUtils.LOGD(TAG, "Successful to AddPhotoEvent()");
                addPicture(event.mPhotoEditor);
            } else {
                LogUtils.LOGW(TAG, "Failed to AddPhotoEvent()");
                showTipMessage(getString(R.string.processing_treatment_error));
            }
        }
    }

    @Subscribe()
    public void onEvent(RefreshBodyEvent event) {
        LogUtils.LOGD(TAG, "Successful to RefreshBodyEvent()");
        // Height and weight are patched locally and the header, including its buttons, is redrawn
        // without a refetch. Without a thread mode this subscriber runs on the posting thread.
        if (mUser.id == User.getLoggedUser().id) {
            mUser.height = event.mHeight;
            mUser.weight = event.mWeight;
            refreshHeader(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowBadgeEvent event) {
        LogUtils.LOGD(TAG, "ShowBadgeEvent received");
        // Refetches the own profile, presumably so that a newly shown badge also appears in the
        // badges slice.
        if (mUser != null && mUser.id == User.getLoggedUser().id)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetSettingEvent event) {
        if (event.mIsSuccessful && mUser != null && mUser.id == User.getLoggedUser().id) {
            // Only setting changes that touch at least one measurement scale cause a refetch.
            if (event.mIsAtLeastOneScaleChanged) {
                LogUtils.LOGD(TAG, "Successful to SetSettingEventJob()");
                getUser();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.PostUserAvatarEvent event) {
        if (mUser.id == User.getLoggedUser().id) {
            // The spinner is resynced first, since the upload has ended either way.
            refreshPostActionsInProgress();
            // On success the uploaded images become the avatar; a failure only shows a tip.
            if (event.mIsSuccessful)
                setAvatar(event.mPicture.images);
            else
                showTipMessage(getString(R.string.upload_image_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserEvent event) {
        // Another instance changed this user, for example by following or unfollowing, so the data
        // is fetched again.
        if (event.mUser.id == mUser.id && event.mUniqueId != mUniqueId) {
            LogUtils.LOGD(TAG, "Refresh user profile (RefreshUserEvent) #" + mUser.id);
            getUser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.AddProgramEvent event) {
        LogUtils.LOGD(TAG, "AddProgramEventJob received:");
        // Program, nutrition plan and training changes only refetch the own profile, whose
        // contents list may include them.
        if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.DeleteProgramEvent event) {
        LogUtils.LOGD(TAG, "DeleteProgramEventJob received #" + event.mProgramId);
        if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.UpdateProgramEvent event) {
        LogUtils.LOGD(TAG, "UpdateProgramEventJob received #" + event.mProgram.id);
        if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id)
            getUser();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionPlanJob.UpdateNutritionPlanEvent event) {
        LogUtils.LOGD(TAG, "UpdateNutritionPlanEvent received #" + event.mNutritionPlan.id);
        if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionPlanJob.DeleteNutritionPlanEvent event) {
        LogUtils.LOGD(TAG, "DeleteNutritionPlanEvent received #" + event.mNutritionPlanId);
        if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionPlanJob.AddNutritionPlanEvent event) {
        LogUtils.LOGD(TAG, "AddNutritionPlanEvent received #" + event.mNutritionPlanId);
        if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id)
            getUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        if (event.mTraining != null && !event.mIsNotes) {
            LogUtils.LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTraining.getId());
            // Note-only updates are skipped, and a refetch also needs the user to have a non-null
            // programs list.
            if (event.mIsSuccessful && mUser.id == User.getLoggedUser().id && mUser.programs != null)
                getUser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsDataUpdatedEvent event) {
        LogUtils.LOGD(TAG, "ConnectorsDataUpdatedEvent received:");
        // Data from external connectors can change the own profile, so it is fetched again.
        if (mUser.id == User.getLoggedUser().id)
            getUser();
    }
}
