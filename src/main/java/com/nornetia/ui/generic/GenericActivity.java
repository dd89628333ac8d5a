/*
 * Hosts one of many screens in a single reusable activity, choosing the screen by a GenericType
 * sent as an int ordinal in the launch intent. newInstance builds that intent with an optional
 * fragment argument bundle, title and subtitle. onCreate decodes the type before the base class
 * starts, then sets up toolbar scrolling, margins, window flags, the hosted fragment and the
 * navigation icon. The same mGenericType drives every override that follows: layout, full-screen
 * mode, status bar look, finish transition, and which broadcast events are acted on. Back presses,
 * touches and key presses reach the hosted fragment first; it is held through a weak reference
 * plus a tag string that survives recreation through the saved state.
 */
package com.nornetia.ui.generic;

import static com.nornetia.ui.generic.GenericActivity.GenericType.*;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.NutritionPlanJob;
import com.nornetia.ui.activity.wizard.ActivityTypesFragment;
import com.nornetia.ui.ads.AdsForm;
import com.nornetia.ui.alert.AlertPresentationFragment;
import com.nornetia.ui.author.DashboardAuthorListFragment;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.club.RequestContentsFragment;
import com.nornetia.ui.author.club.customer.CoachPresentationFragment;
import com.nornetia.ui.author.club.customer.CustomersListBySearchFragment;
import com.nornetia.ui.author.club.customer.CustomersListFragment;
import com.nornetia.ui.author.club.network.ClubAthletesListFragment;
import com.nornetia.ui.author.club.network.ClubCoachsListFragment;
import com.nornetia.ui.author.club.presentation.ClubPresentationFragment;
import com.nornetia.ui.author.user.CoachsListFragment;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.author.user.badge.BadgeFragment;
import com.nornetia.ui.author.user.badge.UserBadgesListFragment;
import com.nornetia.ui.author.user.body.BodyDataCategoriesFragment;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.author.user.clubs.ClubsNearListFragment;
import com.nornetia.ui.author.user.clubs.ClubsSuggestionListFragment;
import com.nornetia.ui.author.user.credits.CreditItemsListFragment;
import com.nornetia.ui.author.user.gallery.GallerySetFragment;
import com.nornetia.ui.author.user.gallery.GallerySetsListFragment;
import com.nornetia.ui.author.user.network.BlockedUsersListFragment;
import com.nornetia.ui.author.user.network.FollowingListFragment;
import com.nornetia.ui.author.user.reward.RewardFragment;
import com.nornetia.ui.author.user.subscription.SubscriptionItemsListFragment;
import com.nornetia.ui.author.user.validation.ClubAthleteValidationFragment;
import com.nornetia.ui.author.user.validation.ConflictSessionFragment;
import com.nornetia.ui.author.user.validation.ERPValidationFragment;
import com.nornetia.ui.author.user.validation.EmailValidationFragment;
import com.nornetia.ui.author.user.validation.PolicyValidationFragment;
import com.nornetia.ui.author.user.validation.UnauthorizedFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.booking.BookingForm;
import com.nornetia.ui.booking.BookingMineFragment;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.booking.BookingTypesListFragment;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.chat.ChatContactsListFragment;
import com.nornetia.ui.chat.ChatConversationFragment;
import com.nornetia.ui.chat.ChatConversationsListFragment;
import com.nornetia.ui.chat.ChatFragment;
import com.nornetia.ui.chat.ChatGroupsListFragment;
import com.nornetia.ui.connector.ChipSeaScaleConnector;
import com.nornetia.ui.connector.ConnectorForm;
import com.nornetia.ui.connector.ConnectorItemsListFragment;
import com.nornetia.ui.diary.NutritionNoteForm;
import com.nornetia.ui.elasticband.ElasticBandsListFragment;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.OnParentActivityResumeEvent;
import com.nornetia.ui.event.PolicyValidationEvent;
import com.nornetia.ui.event.RefreshAppBarGenericLayout;
import com.nornetia.ui.event.SelectMealEvent;
import com.nornetia.ui.event.UpgradeAppEvent;
import com.nornetia.ui.exercise.BrowseExercisesFragment;
import com.nornetia.ui.exercise.ExerciseForm;
import com.nornetia.ui.filter.FiltersListFragment;
import com.nornetia.ui.food.BrowseFoodsListByAlternativeFragment;
import com.nornetia.ui.food.BrowseFoodsListByCategoryFragment;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.meal.MealForm;
import com.nornetia.ui.message.PushMessageForm;
import com.nornetia.ui.more.MoreFragment;
import com.nornetia.ui.newsfeed.NewsFeedFragment;
import com.nornetia.ui.newsfeed.NewsFeedLikersListFragment;
import com.nornetia.ui.note.NoteForm;
import com.nornetia.ui.note.NotesListFragment;
import com.nornetia.ui.notifications.NotificationsListFragment;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.partner.PartnerForm;
import com.nornetia.ui.partner.PartnerOffersListFragment;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.premium.PremiumWelcomeFragment;
import com.nornetia.ui.product.ProductForm;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.ui.settings.EmailPasswordPreferenceFragment;
import com.nornetia.ui.shop.ShopCartConfirmationFragment;
import com.nornetia.ui.shop.ShopItemForm;
import com.nornetia.ui.shop.ShopListFragment;
import com.nornetia.ui.shop.ShopTabFragment;
import com.nornetia.ui.shoppingList.ShoppingItemsListFragment;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.sponsorship.SponsorshipUserListFragment;
import com.nornetia.ui.statistics.exercise.StatisticExercisesListFragment;
import com.nornetia.ui.statistics.muscle.StatisticMusclesListFragment;
import com.nornetia.ui.team.TeamForm;
import com.nornetia.ui.team.TeamMembersListFragment;
import com.nornetia.ui.team.TeamsListFragment;
import com.nornetia.ui.training.ExerciseRequirementsEditorFragment;
import com.nornetia.ui.training.ProgramResumeFragment;
import com.nornetia.ui.training.SetTypeEditorFragment;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.ui.training.TrainingPartRunnerFragment;
import com.nornetia.ui.training.TrainingPartWodScoreFragment;
import com.nornetia.ui.training.TrainingResumeFragment;
import com.nornetia.ui.training.WodLeaderBoardFragment;
import com.nornetia.ui.training.WodTimerEditorFragment;
import com.nornetia.ui.training.WodTimerTypeEditorFragment;
import com.nornetia.ui.upgrade.UpgradePresentationFragment;
import com.nornetia.ui.util.DebugTraceFragment;
import com.nornetia.ui.util.PermissionFragment;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.editor.NoteEditorFragment;
import com.nornetia.ui.wizard.plan.RecurrenceFragment;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.ui.workout.presentation.WodPresentationFragment;
import com.nornetia.ui.workout.template.BrowseTemplatesFragment;
import com.nornetia.ui.workout.template.WorkoutDescriptionEditorFragment;
import com.nornetia.ui.workout.template.WorkoutTemplateFragment;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each type is named explicitly in several independent lists: the fragment switch in onCreate, the
 * scroll-flag and icon chains, the layout switch, the YouTube check, the finish and status bar
 * overrides, and the event filters. A type left out of a list silently takes that list's default,
 * so adding or moving a type means checking every list in this class.
 */
public class GenericActivity extends BaseActivity {

    /**
     * CloseActivitiesEvent is tested against this name, so a close request naming it applies to
     * any GenericActivity that receives it, whatever its type, subject to the tag filter in that
     * handler.
     */
    public static final String NAME = GenericActivity.class.getSimpleName();

    /**
     * The title and subtitle keys are written only for non-empty text, so onCreate takes a missing
     * key to mean no text was given.
     */
    private static final String BUNDLE_KEY_TITLE = "_title";
    private static final String BUNDLE_KEY_SUBTITLE = "_subtitle";
    private static final String BUNDLE_KEY_GENERIC_TYPE = "generic_type";
    /**
     * Key under which onSaveInstanceState stores mFragmentTag; it is read back only in the restore
     * branch of onCreate.
     */
    private static final String BUNDLE_KEY_FRAGMENT_TAG = "fragment_tag";

    /**
     * The nested bundle stored under this key is passed unchanged to the chosen fragment's
     * newInstance, or passed as null when absent.
     */
    public static final String BUNDLE_KEY_BUNDLE = "bundle";
    public static final String BUNDLE_KEY_LONG_ID = "_long_id";

    /**
     * Null when the layout chosen by getLayoutResource has no view with the appbar id, because
     * findViewById returns null for an id it cannot find; getAppBarLayout hands it out as is.
     */
    AppBarLayout mAppBarLayout;
    CoordinatorLayout mRootLayout;

    /**
     * Weak reference to the hosted fragment, so this field alone does not keep the fragment alive.
     * get() can return null, and the back, touch and key handlers then behave as if no fragment
     * were hosted. The reference itself stays null when the type has no case in the fragment
     * switch.
     */
    private WeakReference<Fragment> mFragment = null;
    /**
     * Decoded from the launch intent at the very start of onCreate and never reassigned; every
     * override below branches on it.
     */
    private GenericType mGenericType;

    /**
     * Set when the fragment is created fresh, and restored from the saved state after a
     * configuration change or process restore.
     */
    private String mFragmentTag;

    /**
     * No fragment arguments, title or subtitle; the screen then shows an empty title unless its
     * type sets one in onCreate.
     */
    public static Intent newInstance(GenericType pGenericType){
        return newInstance(pGenericType, null, null, null);
    }

    /**
     * Fragment arguments only; passing null leaves BUNDLE_KEY_BUNDLE unset, and the fragment
     * factory receives null.
     */
    public static Intent newInstance(GenericType pGenericType, Bundle pFragmentBundle){
        return newInstance(pGenericType, pFragmentBundle, null, null);
    }

    /**
     * Title only; a null or empty title is dropped and the toolbar ends up with no text.
     */
    public static Intent newInstance(GenericType pGenericType, String pTitle){
        return newInstance(pGenericType, null, pTitle, null);
    }

    /**
     * Creates an Intent for generic activity
     *
     * @param pGenericType type of {@link GenericType}
     * @param pFragmentBundle Bundle argument for fragment argument
     * @param pTitle title of toolbar, ignored if null or empty
     * @param pSubTitle sub-title of toolbar, ignored if null or empty
     * @return the intent
     */
    public static Intent newInstance(GenericType pGenericType, Bundle pFragmentBundle, String pTitle, String pSubTitle){
        // The type is stored by ordinal, so the enum's declaration order is part of the intent
        // format. Example: GENERIC_ITEMS is declared second, so it is written as 1, and
        // fromInteger(1) reads it back as GENERIC_ITEMS.
        Bundle activityBundle = new Bundle();
        activityBundle.putInt(BUNDLE_KEY_GENERIC_TYPE, pGenericType.ordinal());
        if(pFragmentBundle != null) {
            activityBundle.putBundle(BUNDLE_KEY_BUNDLE, pFragmentBundle);
        }

        // TextUtils.isEmpty is true for both null and empty text, so neither is written and
        // onCreate falls back to an empty title; the same holds for the subtitle below.
        if(!TextUtils.isEmpty(pTitle)) {
            activityBundle.putString(BUNDLE_KEY_TITLE, pTitle);
        }

        if(!TextUtils.isEmpty(pSubTitle)) {
            activityBundle.putString(BUNDLE_KEY_SUBTITLE, pSubTitle);
        }

        // Built against the application instance, so code with no Activity at hand can still build
        // the intent; the target component is always this class.
        Intent intent =  new Intent(MyApplication.getInstance(), GenericActivity.class);
        intent.putExtras(activityBundle);
        return intent;
    }

    /**
     * Gives hosted fragments access to the app bar; it can return null, as described on the field.
     */
    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // getExtras returns null for an intent with no extras, so this activity depends on being
        // started with an intent from newInstance, which always writes at least the type.
        Bundle activityBundle = getIntent().getExtras();
        // Read before super.onCreate because overrides such as getLayoutResource and isFullScreen
        // read mGenericType, and the base class may call them while it creates itself; moving this
        // line after super.onCreate would leave them seeing null.
        mGenericType = GenericType.fromInteger(activityBundle.getInt(BUNDLE_KEY_GENERIC_TYPE));
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate, which is where the content view has to be set for these
        // lookups to find their views.
        mRootLayout = findViewById(R.id.root_layout);
        mAppBarLayout = findViewById(R.id.appbar);

        // Stays null when the intent carried no fragment arguments; that null goes straight to
        // whichever fragment factory is chosen.
        Bundle fragmentBundle = null;
        if(activityBundle.containsKey(BUNDLE_KEY_BUNDLE)) {
            fragmentBundle = activityBundle.getBundle(BUNDLE_KEY_BUNDLE);
        }

        // An empty string is set explicitly when no text was passed, so the toolbar shows nothing
        // rather than a default title; type-specific branches below may overwrite the title again.
        if(activityBundle.containsKey(BUNDLE_KEY_TITLE)) {
            setTitle(activityBundle.getString(BUNDLE_KEY_TITLE));
        } else {
            setTitle("");
        }
        if(activityBundle.containsKey(BUNDLE_KEY_SUBTITLE)) {
            setSubtitle(activityBundle.getString(BUNDLE_KEY_SUBTITLE));
        } else {
            setSubtitle("");
        }
        // Cleared only for WEB_VIEW in the fragment switch; when false, the whole toolbar is
        // hidden once fragment setup is done.
        boolean addBackButton = true;
        // Reset the scroll on toolbar
        if (mGenericType != BROWSE_AUTHOR_OFFERS
            && mGenericType != PARTNERS_OFFERS
            && mGenericType != GENERIC_ITEMS
            && mGenericType != MY_SUBSCRIPTIONS_ITEMS
            && mGenericType != MY_CREDITS_ITEMS
            && mGenericType != AUTOMATIC_TRACKING
            && mGenericType != SHOP_ITEMS
            && mGenericType != SHOP_TABS
            && mGenericType != NEWSFEED_LIST
            && mGenericType != TEAM
            && mGenericType != FOOD
            && mGenericType != RECIPE
            && mGenericType != NUTRITION_PLAN
            && mGenericType != SHOPPING_LIST
            && mGenericType != NUTRITION_NOTE
            && mGenericType != WORKOUT
            && mGenericType != PROGRAM
            && mGenericType != NOTE
            && mGenericType != TRAINING
            && mGenericType != EXERCISE
            && mGenericType != PRODUCT
            && mGenericType != BOOKING
            && mGenericType != PARTNER_OFFER
            && mGenericType != SHOP_ITEM
            && mGenericType != CONNECTOR
            && mGenericType != CHIPSEA_SCALE_CONNECTOR
            && mGenericType != ADS
            && mGenericType != PUSH_MESSAGE
            && mGenericType != MEAL
            && mGenericType != USER
            && mGenericType != CLUB) {
            // Every type not named in the condition above gets scroll flags of 0, which for an
            // AppBarLayout child means the toolbar stays pinned instead of scrolling away with the
            // content; the listed types keep their flags. Example: CALENDAR is not listed, so its
            // toolbar is pinned, while TEAM is listed and is left alone.
            if (mAppBarLayout != null && mAppBarLayout.getLayoutParams() != null) {
                ((AppBarLayout.LayoutParams) mActionBarToolbar.getLayoutParams()).setScrollFlags(0);
            }
        }

        // Cleared for the badge, cart confirmation, reward and permission screens; the icon chain
        // at the end of onCreate reads it to choose which navigation icon, if any, to attach.
        boolean showCloseIcon = true;

        // Toolbar setup depending on the type; full screen types get a top margin below the status bar
        if (mGenericType == GenericType.BADGE_DETAILS
            || mGenericType == GenericType.SHOP_CART_CONFIRMATION
            || mGenericType == REWARD_DETAILS) {
            // These three screens drop any title from the intent and give the app bar the
            // background_7 color, the same color getStatusBarColor returns for them, so the app
            // bar and status bar match.
            setTitle("");
            showCloseIcon = false;

            mAppBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_7));

        }else if (mGenericType == GenericType.PERMISSION){
            // The permission screen also drops its title and the close icon flag, but keeps the
            // default app bar color.
            setTitle("");
            showCloseIcon = false;

        } else if (mGenericType == GenericType.ADD_EXERCISE || mGenericType == GenericType.ALTERNATIVE_EXERCISE) {
            // This overrides any title from the intent. BROWSE_EXERCISES opens the same fragment
            // but keeps the caller's title.
            setTitle(getString(R.string.browse_exercises));
        } else if (mGenericType == GenericType.EMAIL_VALIDATION
            || mGenericType == GenericType.POLICY_VALIDATION
            || mGenericType == GenericType.CONFLICT_SESSION
            || mGenericType == GenericType.ERP_VALIDATION
            || mGenericType == GenericType.PART_RUNNER) {
            // All five of these types use a full-screen layout, and isFullScreen returns true for
            // each of them. The toolbar therefore gets a top margin equal to the status bar height
            // so it sits below the status bar. Its layout params are replaced outright with
            // match-parent width and wrap-content height, discarding whatever the layout set.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            int padding = UIUtils.getStatusBarHeight();
            params.setMargins(0, padding, 0, 0);
            getActionBarToolbar().setLayoutParams(params);
        }

        // Keep screen on for part runner, recipe and food
        if (mGenericType == GenericType.PART_RUNNER
            || mGenericType == GenericType.RECIPE
            || mGenericType == GenericType.FOOD) {
            // Nothing in this class clears the flag, so the screen stays awake for as long as this
            // window lives.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Only the recurrence picker and the workout description editor show the drop shadow;
        // every other type passes false.
        boolean dropShadow = mGenericType == GenericType.DATE_RECURRENCE
            || mGenericType == GenericType.WORKOUT_DESCRIPTION_EDITOR;
        setDropshadowVisibility(dropShadow);

        // On a fresh start the fragment is built from the type. After recreation the fragment
        // manager has already restored it, so it is only looked up, which avoids adding a second
        // copy on top of the restored one.
        if (savedInstanceState == null) {
            // Each case builds the fragment with its own factory and records that class's NAME as
            // the tag later compared by the CloseActivitiesEvent handler. Factories called with no
            // arguments ignore any bundle sent with their type. Types with no case here, such as
            // ALTERNATIVE_RECIPE, reach default and leave mFragment null, so nothing is added and
            // a back press exits directly.
            switch (mGenericType) {
                case USER:
                    mFragment = new WeakReference<>(UserForm.newInstance(fragmentBundle));
                    mFragmentTag = UserForm.NAME;
                    break;
                case CLUB:
                    mFragment = new WeakReference<>(ClubForm.newInstance(fragmentBundle));
                    mFragmentTag = ClubForm.NAME;
                    break;
                case MORE:
                    mFragment = new WeakReference<>(MoreFragment.newInstance(fragmentBundle));
                    mFragmentTag = MoreFragment.NAME;
                    break;
                case TEAM:
                    mFragment = new WeakReference<>(TeamForm.newInstance(fragmentBundle));
                    mFragmentTag = TeamForm.NAME;
                    break;
                case NEWSFEED_LIST:
                    mFragment = new WeakReference<>(NewsFeedFragment.newInstance(fragmentBundle));
                    mFragmentTag = NewsFeedFragment.NAME;
                    break;
                case PARTNERS_OFFERS:
                    mFragment = new WeakReference<>(PartnerOffersListFragment.newInstance(fragmentBundle));
                    mFragmentTag = PartnerOffersListFragment.NAME;
                    break;
                case GENERIC_ITEMS:
                    mFragment = new WeakReference<>(GenericItemsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = GenericItemsListFragment.NAME;
                    break;
                case MY_SUBSCRIPTIONS_ITEMS:
                    mFragment = new WeakReference<>(SubscriptionItemsListFragment.newInstance());
                    mFragmentTag = SubscriptionItemsListFragment.NAME;
                    break;
                case MY_CREDITS_ITEMS:
                    mFragment = new WeakReference<>(CreditItemsListFragment.newInstance());
                    mFragmentTag = CreditItemsListFragment.NAME;
                    break;
                case AUTOMATIC_TRACKING:
                    mFragment = new WeakReference<>(ConnectorItemsListFragment.newInstance());
                    mFragmentTag = ConnectorItemsListFragment.NAME;
                    break;
                case SHOP_ITEMS:
                    mFragment = new WeakReference<>(ShopListFragment.newInstance(fragmentBundle));
                    mFragmentTag = ShopListFragment.NAME;
                    break;
                case SHOP_TABS:
                    mFragment = new WeakReference<>(ShopTabFragment.newInstance(fragmentBundle));
                    mFragmentTag = ShopTabFragment.NAME;
                    break;
                case STATS_MUSCLES:
                    mFragment = new WeakReference<>(StatisticMusclesListFragment.newInstance(fragmentBundle));
                    mFragmentTag = StatisticMusclesListFragment.NAME;
                    break;
                case REWARD_DETAILS:
                    mFragment = new WeakReference<>(RewardFragment.newInstance(fragmentBundle));
                    mFragmentTag = RewardFragment.NAME;
                    break;
                case ALERT:
                    mFragment = new WeakReference<>(AlertPresentationFragment.newInstance(fragmentBundle));
                    mFragmentTag = AlertPresentationFragment.NAME;
                    break;

                case PUSH_MESSAGE:
                    mFragment = new WeakReference<>(PushMessageForm.newInstance(fragmentBundle));
                    mFragmentTag = PushMessageForm.NAME;
                    break;
                // Both settings types build the same preference fragment from the caller's bundle;
                // the type itself is not passed to the factory.
                case SETTINGS_PASSWORD:
                case SETTINGS_EMAIL:
                    mFragment = new WeakReference<>(EmailPasswordPreferenceFragment.newInstance(fragmentBundle));
                    mFragmentTag = EmailPasswordPreferenceFragment.NAME;
                    break;
                case CALENDAR:
                    mFragment = new WeakReference<>(CalendarFragment.newInstance(fragmentBundle));
                    mFragmentTag = CalendarFragment.NAME;
                    break;
                case NOTE_EDITION:
                    mFragment = new WeakReference<>(NoteEditorFragment.newInstance(fragmentBundle));
                    mFragmentTag = NoteEditorFragment.NAME;
                    break;
                case BOOKING_SCHEDULE:
                    mFragment = new WeakReference<>(BookingScheduleFragment.newInstance(fragmentBundle));
                    mFragmentTag = BookingScheduleFragment.NAME;
                    break;
                case BROWSE_FOODS_BY_CATEGORY:
                    mFragment = new WeakReference<>(BrowseFoodsListByCategoryFragment.newInstance(fragmentBundle));
                    mFragmentTag = BrowseFoodsListByCategoryFragment.NAME;
                    break;
                case ALTERNATIVE_FOOD:
                    mFragment = new WeakReference<>(BrowseFoodsListByAlternativeFragment.newInstance(fragmentBundle));
                    mFragmentTag = BrowseFoodsListByAlternativeFragment.NAME;
                    break;
                case ACTIVITY_TYPES:
                    mFragment = new WeakReference<>(ActivityTypesFragment.newInstance(fragmentBundle));
                    mFragmentTag = ActivityTypesFragment.NAME;
                    break;
                case WORKOUT_DESCRIPTION_EDITOR:
                    mFragment = new WeakReference<>(WorkoutDescriptionEditorFragment.newInstance(fragmentBundle));
                    mFragmentTag = WorkoutDescriptionEditorFragment.NAME;
                    break;
                case WORKOUT_TEMPLATE:
                    mFragment = new WeakReference<>(WorkoutTemplateFragment.newInstance(fragmentBundle));
                    mFragmentTag = WorkoutTemplateFragment.NAME;
                    break;
                case BROWSE_WORKOUT_TEMPLATES:
                    mFragment = new WeakReference<>(BrowseTemplatesFragment.newInstance(fragmentBundle));
                    mFragmentTag = BrowseTemplatesFragment.NAME;
                    break;
                case ELASTIC_BAND:
                    mFragment = new WeakReference<>(ElasticBandsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = ElasticBandsListFragment.NAME;
                    break;
                case CLUB_ATHLETES:
                    mFragment = new WeakReference<>(ClubAthletesListFragment.newInstance(fragmentBundle));
                    mFragmentTag = ClubAthletesListFragment.NAME;
                    break;
                case CLUB_COACHES:
                    mFragment = new WeakReference<>(ClubCoachsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = ClubCoachsListFragment.NAME;
                    break;
                case COACHES:
                    mFragment = new WeakReference<>(CoachsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = CoachsListFragment.NAME;
                    break;
                case BLOCKED_USERS:
                    mFragment = new WeakReference<>(BlockedUsersListFragment.newInstance(fragmentBundle));
                    mFragmentTag = BlockedUsersListFragment.NAME;
                    break;
                case CUSTOMERS:
                    mFragment = new WeakReference<>(CustomersListFragment.newInstance());
                    mFragmentTag = CustomersListFragment.NAME;
                    break;
                case USER_BADGES:
                    mFragment = new WeakReference<>(UserBadgesListFragment.newInstance(
                        fragmentBundle));
                    mFragmentTag = UserBadgesListFragment.NAME;
                    break;
                case EMAIL_VALIDATION:
                    mFragment = new WeakReference<>(EmailValidationFragment.newInstance(fragmentBundle));
                    mFragmentTag = EmailValidationFragment.NAME;
                    break;
                // Before its fragment is created, this screen and the conversations list reset
                // chat notification state in the application's data holder. A single conversation
                // and the contact and group lists skip this step.
                case CHAT:
                    MyApplication.getInstance().getDataHolder().clearUnseenChatNotifs(true);
                    MyApplication.getInstance().getDataHolder().clearChatMessagePush();
                    mFragment = new WeakReference<>(ChatFragment.newInstance());
                    mFragmentTag = ChatFragment.NAME;
                    break;
                case CHAT_CONVERSATIONS_LIST:
                    MyApplication.getInstance().getDataHolder().clearUnseenChatNotifs(true);
                    MyApplication.getInstance().getDataHolder().clearChatMessagePush();
                    mFragment = new WeakReference<>(ChatConversationsListFragment.newInstance());
                    mFragmentTag = ChatConversationsListFragment.NAME;
                    break;
                case CHAT_CONVERSATION:
                    mFragment = new WeakReference<>(ChatConversationFragment.newInstance(fragmentBundle));
                    mFragmentTag = ChatConversationFragment.NAME;
                    break;
                case CHAT_CONTACTS_LIST:
                    mFragment = new WeakReference<>(ChatContactsListFragment.newInstance());
                    mFragmentTag = ChatContactsListFragment.NAME;
                    break;
                case CHAT_GROUPS_LIST:
                    mFragment = new WeakReference<>(ChatGroupsListFragment.newInstance());
                    mFragmentTag = ChatGroupsListFragment.NAME;
                    break;
                case DEBUG_TRACE:
                    mFragment = new WeakReference<>(DebugTraceFragment.newInstance(fragmentBundle));
                    mFragmentTag = DebugTraceFragment.NAME;
                    break;
                // These two types and BROWSE_EXERCISES all use BrowseExercisesFragment; in this
                // class they differ only in the title that onCreate forces for these two.
                case ALTERNATIVE_EXERCISE:
                case ADD_EXERCISE:
                    mFragment = new WeakReference<>(BrowseExercisesFragment.newInstance(fragmentBundle));
                    mFragmentTag = BrowseExercisesFragment.NAME;
                    break;
                case SPONSORSHIP:
                    mFragment = new WeakReference<>(SponsorshipUserListFragment.newInstance(fragmentBundle));
                    mFragmentTag = SponsorshipUserListFragment.NAME;
                    break;
                case BROWSE_EXERCISES:
                    mFragment = new WeakReference<>(BrowseExercisesFragment.newInstance(fragmentBundle));
                    mFragmentTag = BrowseExercisesFragment.NAME;
                    break;
                case CLUBS_SUGGESTION:
                    mFragment = new WeakReference<>(ClubsSuggestionListFragment.newInstance());
                    mFragmentTag = ClubsSuggestionListFragment.NAME;
                    break;
                // Post likes and comment likes share one likers list fragment, built from the
                // caller's bundle.
                case NEWSFEED_LIKES:
                case NEWSFEED_COMMENT_LIKES:
                    mFragment = new WeakReference<>(NewsFeedLikersListFragment.newInstance(fragmentBundle));
                    mFragmentTag = NewsFeedLikersListFragment.NAME;
                    break;
                case SET_TYPE_EDITOR:
                    mFragment = new WeakReference<>(SetTypeEditorFragment.newInstance(fragmentBundle));
                    mFragmentTag = SetTypeEditorFragment.NAME;
                    break;
                case WOD_TIMER_TYPE_EDITOR:
                    mFragment = new WeakReference<>(WodTimerTypeEditorFragment.newInstance(fragmentBundle));
                    mFragmentTag = WodTimerTypeEditorFragment.NAME;
                    break;
                case WOD_TIMER:
                    mFragment = new WeakReference<>(WodTimerEditorFragment.newInstance(fragmentBundle));
                    mFragmentTag = WodTimerEditorFragment.NAME;
                    break;
                case PART_RUNNER:
                    mFragment = new WeakReference<>(TrainingPartRunnerFragment.newInstance(fragmentBundle));
                    mFragmentTag = TrainingPartRunnerFragment.NAME;
                    break;
                case MINE_BOOKING:
                    mFragment = new WeakReference<>(BookingMineFragment.newInstance(fragmentBundle));
                    mFragmentTag = BookingMineFragment.NAME;
                    break;
                case POLICY_VALIDATION:
                    mFragment = new WeakReference<>(PolicyValidationFragment.newInstance(fragmentBundle));
                    mFragmentTag = PolicyValidationFragment.NAME;
                    break;
                case ERP_VALIDATION:
                    mFragment = new WeakReference<>(ERPValidationFragment.newInstance(fragmentBundle));
                    mFragmentTag = ERPValidationFragment.NAME;
                    break;
                case EXERCISE_REQUIREMENTS:
                    mFragment = new WeakReference<>(ExerciseRequirementsEditorFragment.newInstance(fragmentBundle));
                    mFragmentTag = ExerciseRequirementsEditorFragment.NAME;
                    break;
                case DATE_RECURRENCE:
                    mFragment = new WeakReference<>(RecurrenceFragment.newInstance(fragmentBundle));
                    mFragmentTag = RecurrenceFragment.NAME;
                    break;
                case TRAINING_RESUME:
                    mFragment = new WeakReference<>(TrainingResumeFragment.newInstance(fragmentBundle));
                    mFragmentTag = TrainingResumeFragment.NAME;
                    break;
                case TRAINING_PART_SCORE:
                    mFragment = new WeakReference<>(TrainingPartWodScoreFragment.newInstance(fragmentBundle));
                    mFragmentTag = TrainingPartWodScoreFragment.NAME;
                    break;
                case WOD_LEADERBOARD_RANKING:
                    mFragment = new WeakReference<>(WodLeaderBoardFragment.newInstance(fragmentBundle));
                    mFragmentTag = WodLeaderBoardFragment.NAME;
                    break;
                case BOOKING_TYPE:
                    mFragment = new WeakReference<>(BookingTypesListFragment.newInstance(fragmentBundle));
                    mFragmentTag = BookingTypesListFragment.NAME;
                    break;
                case WORKOUT:
                    mFragment = new WeakReference<>(WorkoutForm.newInstance(fragmentBundle));
                    mFragmentTag = WorkoutForm.NAME;
                    break;
                case PROGRAM:
                    mFragment = new WeakReference<>(ProgramForm.newInstance(fragmentBundle));
                    mFragmentTag = ProgramForm.NAME;
                    break;
                case NOTE:
                    mFragment = new WeakReference<>(NoteForm.newInstance(fragmentBundle));
                    mFragmentTag = NoteForm.NAME;
                    break;
                case NOTIFICATIONS:
                    mFragment = new WeakReference<>(NotificationsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = NotificationsListFragment.NAME;
                    break;
                case NOTES:
                    mFragment = new WeakReference<>(NotesListFragment.newInstance(fragmentBundle));
                    mFragmentTag = NotesListFragment.NAME;
                    break;
                case NUTRITION_NOTE:
                    mFragment = new WeakReference<>(NutritionNoteForm.newInstance(fragmentBundle));
                    mFragmentTag = NutritionNoteForm.NAME;
                    break;
                case TRAINING:
                    mFragment = new WeakReference<>(TrainingForm.newInstance(fragmentBundle));
                    mFragmentTag = TrainingForm.NAME;
                    break;
                case EXERCISE:
                    // The exercise form also receives this activity's mUniqueId, the same id that
                    // RefreshAppBarGenericLayout events are matched against below, so events
                    // carrying it can reach this screen's app bar.
                    mFragment = new WeakReference<>(ExerciseForm.newInstance(mUniqueId, fragmentBundle));
                    mFragmentTag = ExerciseForm.NAME;
                    break;
                case PRODUCT:
                    mFragment = new WeakReference<>(ProductForm.newInstance(fragmentBundle));
                    mFragmentTag = ProductForm.NAME;
                    break;
                case BOOKING:
                    mFragment = new WeakReference<>(BookingForm.newInstance(fragmentBundle));
                    mFragmentTag = BookingForm.NAME;
                    break;
                case PARTNER_OFFER:
                    mFragment = new WeakReference<>(PartnerForm.newInstance(fragmentBundle));
                    mFragmentTag = PartnerForm.NAME;
                    break;
                case SHOP_ITEM:
                    mFragment = new WeakReference<>(ShopItemForm.newInstance(fragmentBundle));
                    mFragmentTag = ShopItemForm.NAME;
                    break;
                case CONNECTOR:
                    mFragment = new WeakReference<>(ConnectorForm.newInstance(fragmentBundle));
                    mFragmentTag = ConnectorForm.NAME;
                    break;
                case CHIPSEA_SCALE_CONNECTOR:
                    mFragment = new WeakReference<>(ChipSeaScaleConnector.newInstance(fragmentBundle));
                    mFragmentTag = ChipSeaScaleConnector.NAME;
                    break;
                case ADS:
                    mFragment = new WeakReference<>(AdsForm.newInstance(fragmentBundle));
                    mFragmentTag = AdsForm.NAME;
                    break;
                case RECIPE:
                    mFragment = new WeakReference<>(RecipeForm.newInstance(fragmentBundle));
                    mFragmentTag = RecipeForm.NAME;
                    break;
                case NUTRITION_PLAN:
                    mFragment = new WeakReference<>(NutritionPlanForm.newInstance(fragmentBundle));
                    mFragmentTag = NutritionPlanForm.NAME;
                    break;
                case SHOPPING_LIST:
                    mFragment = new WeakReference<>(ShoppingItemsListFragment.newInstance(
                        fragmentBundle));
                    mFragmentTag = ShoppingItemsListFragment.NAME;
                    break;
                case MEAL:
                    mFragment = new WeakReference<>(MealForm.newInstance(fragmentBundle));
                    mFragmentTag = MealForm.NAME;
                    break;
                case FOOD:
                    mFragment = new WeakReference<>(FoodForm.newInstance(fragmentBundle));
                    mFragmentTag = FoodForm.NAME;
                    break;
                case FILTERS_LIST:
                    mFragment = new WeakReference<>(FiltersListFragment.newInstance(fragmentBundle));
                    mFragmentTag = FiltersListFragment.NAME;
                    break;
                case CLUBS_LIST:
                    mFragment = new WeakReference<>(ClubsNearListFragment.newInstance());
                    mFragmentTag = ClubsNearListFragment.NAME;
                    break;
                case CLUB_PRESENTATION:
                    mFragment = new WeakReference<>(ClubPresentationFragment.newInstance(fragmentBundle));
                    mFragmentTag = ClubPresentationFragment.NAME;
                    break;
                case COACH_PRESENTATION:
                    mFragment = new WeakReference<>(CoachPresentationFragment.newInstance());
                    mFragmentTag = CoachPresentationFragment.NAME;
                    break;
                case WOD_PRESENTATION:
                    mFragment = new WeakReference<>(WodPresentationFragment.newInstance(fragmentBundle));
                    mFragmentTag = WodPresentationFragment.NAME;
                    break;
                case UPGRADE:
                    mFragment = new WeakReference<>(UpgradePresentationFragment.newInstance());
                    mFragmentTag = UpgradePresentationFragment.NAME;
                    break;
                case CONFLICT_SESSION:
                    mFragment = new WeakReference<>(ConflictSessionFragment.newInstance(fragmentBundle));
                    mFragmentTag = ConflictSessionFragment.NAME;
                    break;
                case CLUB_ATHLETE_VALIDATION:
                    mFragment = new WeakReference<>(ClubAthleteValidationFragment.newInstance());
                    mFragmentTag = ClubAthleteValidationFragment.NAME;
                    break;
                case PROGRAM_RESUME:
                    mFragment = new WeakReference<>(ProgramResumeFragment.newInstance(fragmentBundle));
                    mFragmentTag = ProgramResumeFragment.NAME;
                    break;
                case SPONSORSHIP_PRESENTATION:
                    mFragment = new WeakReference<>(SponsorshipFragment.newInstance(fragmentBundle));
                    mFragmentTag = SponsorshipFragment.NAME;
                    break;
                case UNAUTHORIZED_PRESENTATION:
                    mFragment = new WeakReference<>(UnauthorizedFragment.newInstance(fragmentBundle));
                    mFragmentTag = UnauthorizedFragment.NAME;
                    break;
                case PREMIUM:
                    mFragment = new WeakReference<>(PremiumFragment.newInstance(fragmentBundle));
                    mFragmentTag = PremiumFragment.NAME;
                    break;
                case PREMIUM_WELCOME:
                    mFragment = new WeakReference<>(PremiumWelcomeFragment.newInstance(fragmentBundle));
                    mFragmentTag = PremiumWelcomeFragment.NAME;
                    break;
                case TEAM_MEMBERS:
                    mFragment = new WeakReference<>(TeamMembersListFragment.newInstance(fragmentBundle));
                    mFragmentTag = TeamMembersListFragment.NAME;
                    break;
                case GALLERY_SETS:
                    mFragment = new WeakReference<>(GallerySetsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = GallerySetsListFragment.NAME;
                    break;
                case GALLERY_SET:
                    mFragment = new WeakReference<>(GallerySetFragment.newInstance(fragmentBundle));
                    mFragmentTag = GallerySetFragment.NAME;
                    break;
                // Club teams and coach teams share TeamsListFragment, built from the caller's
                // bundle.
                case CLUB_TEAMS:
                case COACH_TEAMS:
                    mFragment = new WeakReference<>(TeamsListFragment.newInstance(fragmentBundle));
                    mFragmentTag = TeamsListFragment.NAME;
                    break;
                case BODY_DATA:
                    mFragment = new WeakReference<>(BodyDataListFragment.newInstance(fragmentBundle));
                    mFragmentTag = BodyDataListFragment.NAME;
                    break;
                case REQUEST_CONTENTS:
                    mFragment = new WeakReference<>(RequestContentsFragment.newInstance(fragmentBundle));
                    mFragmentTag = RequestContentsFragment.NAME;
                    break;
                case BADGE_DETAILS:
                    mFragment = new WeakReference<>(BadgeFragment.newInstance(fragmentBundle));
                    mFragmentTag = BadgeFragment.NAME;
                    break;
                case SHOP_CART_CONFIRMATION:
                    mFragment = new WeakReference<>(ShopCartConfirmationFragment.newInstance(fragmentBundle));
                    mFragmentTag = ShopCartConfirmationFragment.NAME;
                    break;
                case BODY_DATA_CATEGORIES:
                    mFragment = new WeakReference<>(BodyDataCategoriesFragment.newInstance(fragmentBundle));
                    mFragmentTag = BodyDataCategoriesFragment.NAME;
                    break;
                case SHARE_CONTENT_TO_FOLLOWING:
                    mFragment = new WeakReference<>(FollowingListFragment.newInstance(fragmentBundle));
                    mFragmentTag = FollowingListFragment.NAME;
                    break;
                case STATS_EXERCISES:
                    mFragment = new WeakReference<>(StatisticExercisesListFragment.newInstance(fragmentBundle));
                    mFragmentTag = StatisticExercisesListFragment.NAME;
                    break;
                case BROWSE_AUTHOR_OFFERS:
                    mFragment = new WeakReference<>(DashboardAuthorListFragment.newInstance(fragmentBundle));
                    mFragmentTag = DashboardAuthorListFragment.NAME;
                    break;
                case WEB_VIEW:
                    mFragment = new WeakReference<>(WebViewFragment.newInstance(fragmentBundle));
                    mFragmentTag = WebViewFragment.NAME;
                    // The web view screen hides the toolbar entirely, and the icon chain below
                    // also returns early for it, so it never gets a back action.
                    addBackButton = false;
                    break;
                case PERMISSION:
                    mFragment = new WeakReference<>(PermissionFragment.newInstance(fragmentBundle));
                    mFragmentTag = PermissionFragment.NAME;
                    break;
                default:
                    break;
            }

            // Called right after creation, while get() still returns the new fragment; the weak
            // reference alone would not keep it alive.
            if (mFragment != null) {
                addFragment(mFragment.get(), mFragmentTag);
            }
        } else {
            // The fragment is found by container id rather than by tag, and the cast requires
            // whatever sits in R.id.fragment_container to be a BaseFragment. When nothing is
            // there, the reference holds null and back presses simply exit.
            mFragment = new WeakReference<>((BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            // Restored from onSaveInstanceState, so the CloseActivitiesEvent filter still sees the
            // right tag after recreation.
            mFragmentTag = savedInstanceState.getString(BUNDLE_KEY_FRAGMENT_TAG);
        }

        if (!addBackButton) {
            mActionBarToolbar.setVisibility(View.GONE);
        }

        // Default drawable; the chain below replaces it for most types. Examples: TEAM keeps
        // showCloseIcon and is not excluded, so it gets ic_up_tb. ERP_VALIDATION is excluded and
        // gets ic_close_white_tb. BADGE_DETAILS has showCloseIcon false and lands in the last
        // branch with ic_close_grey_tb. ACTIVITY_TYPES is excluded but matches no inner case, so
        // it keeps this default.
        int iconToolbar = R.drawable.ic_close_tb;

        if (showCloseIcon && mGenericType != GenericType.SHARE_CONTENT_TO_FOLLOWING
            && mGenericType != GenericType.POLICY_VALIDATION
            && mGenericType != GenericType.CONFLICT_SESSION
            && mGenericType != GenericType.ERP_VALIDATION
            && mGenericType != GenericType.EMAIL_VALIDATION
            && mGenericType != ACTIVITY_TYPES
            && mGenericType != EXERCISE_REQUIREMENTS
            && mGenericType != FILTERS_LIST
            && mGenericType != CLUBS_LIST
            && mGenericType != PART_RUNNER
            && mGenericType != TRAINING_RESUME
            && mGenericType != BOOKING_TYPE
            && mGenericType != TRAINING_PART_SCORE
            && mGenericType != NOTIFICATIONS
            && mGenericType != NOTES
            && mGenericType != GALLERY_SET
            && mGenericType != REQUEST_CONTENTS
            && mGenericType != CHAT_CONTACTS_LIST
            && mGenericType != CHAT_GROUPS_LIST
            && mGenericType != CHAT_CONVERSATIONS_LIST
            && mGenericType != CHAT_CONVERSATION
            && mGenericType != GenericType.MORE
            && mGenericType != WEB_VIEW) {
            // Up arrow for screens that keep the close icon flag and are not on the exclusion
            // list.
            iconToolbar = R.drawable.ic_up_tb;
        }else if (mGenericType != GenericType.BADGE_DETAILS
            && mGenericType != GenericType.SHOP_CART_CONFIRMATION
            && mGenericType != GenericType.REWARD_DETAILS) {
            // Reached by excluded types other than the badge, cart and reward trio, and by
            // PERMISSION because its showCloseIcon flag was cleared.
            if (mGenericType == GenericType.ERP_VALIDATION
                || mGenericType == GenericType.PART_RUNNER) {
                // White variant; these two types also return the white icon color from
                // getToolbarIconColor.
                iconToolbar = R.drawable.ic_close_white_tb;
            } else if (mGenericType == GenericType.NOTIFICATIONS
                || mGenericType == GenericType.NOTES
                || mGenericType == GenericType.PERMISSION
                || mGenericType == GenericType.GALLERY_SET
                || mGenericType == GenericType.CHAT_CONTACTS_LIST
                || mGenericType == GenericType.CHAT_GROUPS_LIST
                || mGenericType == GenericType.CHAT_CONVERSATIONS_LIST) {
                // Same drawable as the default, set explicitly for these types; PERMISSION arrives
                // here only because its showCloseIcon flag was cleared.
                iconToolbar = R.drawable.ic_close_tb;
            } else if (mGenericType == GenericType.POLICY_VALIDATION
                || mGenericType == GenericType.CONFLICT_SESSION
                || mGenericType == GenericType.EMAIL_VALIDATION
                || mGenericType == CHAT_CONVERSATION
                || mGenericType == WEB_VIEW) {
                // These screens get no navigation icon and no toolbar back action; returning here
                // skips addBackActionToolbar, the last step of onCreate.
                return;
            }
        } else {
            // Only BADGE_DETAILS, SHOP_CART_CONFIRMATION and REWARD_DETAILS land here: their
            // showCloseIcon is false and they are excluded from the middle branch.
            iconToolbar = R.drawable.ic_close_grey_tb;
        }

        // The toolbar icon calls onBackPressed(true), while the overridden onBackPressed() passes
        // false, so the fragment can tell the two sources apart through p_user_action.
        addBackActionToolbar(iconToolbar, view -> onBackPressed(true));
    }

    @Override
    protected int getToolbarIconColor() {
        // White icons for these four types, matching the white close drawable set for
        // ERP_VALIDATION and PART_RUNNER in onCreate; every other type uses the base class color.
        if(mGenericType == GenericType.ERP_VALIDATION
            || mGenericType == EMAIL_VALIDATION
            || mGenericType == CHAT_CONVERSATION
            || mGenericType == PART_RUNNER) {
            return R.color.toolbar_icon_white;
        }
        return super.getToolbarIconColor();
    }

    @Override
    protected boolean isFullScreen() {
        // Eight types can run full screen; every other type returns false. Example: ERP_VALIDATION
        // returns true on any SDK. CHAT_CONVERSATION returns true only below API 35
        // (VANILLA_ICE_CREAM), so on API 35 and above it runs in the regular window even though
        // getLayoutResource still gives it the full-screen layout.
        switch (mGenericType) {
            case ERP_VALIDATION:
            case EMAIL_VALIDATION:
            case PART_RUNNER:
            case POLICY_VALIDATION:
            case CONFLICT_SESSION:
            case CHAT_CONVERSATION:
            case WEB_VIEW:
            case PREMIUM:
                // For the seven other listed types the left operand is already true, so the SDK
                // check matters only for the chat conversation.
                return mGenericType != CHAT_CONVERSATION || Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM;

            default:
                return false;
        }
    }

    @Override
    protected int getLayoutResource() {
        // Picks one of six layouts. The three YouTube variants go to exactly the eight types for
        // which isYoutubeContainerEnable returns true, so the two methods have to change together.
        // Any type not listed, such as CALENDAR or NOTES, gets the coordinator layout with an app
        // bar.
        switch (mGenericType) {
            case CHAT:
            case BOOKING_SCHEDULE:
            case SHOP_TABS:
            case ALERT:
            case PUSH_MESSAGE:
            case NEWSFEED_LIST:
            case USER:
            case CLUB:
            case TEAM:
            case MORE:
            case FOOD:
            case RECIPE:
            case NUTRITION_PLAN:
            case MEAL:
            case PROGRAM:
            case PRODUCT:
            case BOOKING:
            case NOTE:
            case NUTRITION_NOTE:
            case PARTNER_OFFER:
            case CONNECTOR:
            case ADS:
            case CHIPSEA_SCALE_CONNECTOR:
            case SHOP_ITEM:
            case CLUB_PRESENTATION:
            case COACH_PRESENTATION:
            case PREMIUM_WELCOME:
            case WOD_PRESENTATION:
            case SPONSORSHIP_PRESENTATION:
            case UNAUTHORIZED_PRESENTATION:
            case PROGRAM_RESUME:
            case UPGRADE:
            case CLUB_ATHLETE_VALIDATION:
                return R.layout.activity_generic_basic;

            case EMAIL_VALIDATION:
            case POLICY_VALIDATION:
            case ERP_VALIDATION:
            case PREMIUM:
            case CONFLICT_SESSION:
            case CHAT_CONVERSATION:
            case WEB_VIEW:
                // PREMIUM, WEB_VIEW and CHAT_CONVERSATION share this layout with the validation
                // screens, but only the validation screens also get the status bar margin in
                // onCreate.
                return R.layout.activity_generic_full_screen;

            case EXERCISE:
            case WORKOUT:
            case TRAINING:
                return R.layout.activity_generic_basic_youtube;

            case PART_RUNNER:
                return R.layout.activity_generic_full_screen_youtube;

            case ALTERNATIVE_EXERCISE:
            case ADD_EXERCISE:
            case BROWSE_EXERCISES:
            case WORKOUT_TEMPLATE:
                return R.layout.activity_generic_coordinator_appbar_youtube;

            default:
                return R.layout.activity_generic_coordinator_appbar;
        }
    }

    @Override
    protected boolean isYoutubeContainerEnable() {
        // This list has to match the YouTube layouts in getLayoutResource; the same eight types
        // appear in both.
        if (mGenericType == GenericType.PART_RUNNER
            || mGenericType == GenericType.BROWSE_EXERCISES
            || mGenericType == GenericType.WORKOUT_TEMPLATE
            || mGenericType == GenericType.ALTERNATIVE_EXERCISE
            || mGenericType == GenericType.ADD_EXERCISE
            || mGenericType == GenericType.TRAINING
            || mGenericType == GenericType.WORKOUT
            || mGenericType == GenericType.EXERCISE) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Posted after the base resume; the event carries this instance's unique id, so
        // subscribers can tell which GenericActivity came to the foreground.
        super.onResume();

        OnParentActivityResumeEvent event = new OnParentActivityResumeEvent(getUniqueId());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the tag is saved. The type is read again from the intent, which Android keeps
        // across recreation, and the fragment is found again through the fragment manager.
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_FRAGMENT_TAG, mFragmentTag);
    }

    @Override
    protected void finishActivity() {
        // The listed types close through UIUtils.finishActivityTopToBottom instead of the base
        // finish. The list overlaps the translucent status bar list in setupStatusBarAppearance,
        // but BOOKING_TYPE appears only here, and the validation and part runner types appear only
        // there.
        if (mGenericType == GenericType.CLUB_PRESENTATION
            || mGenericType == GenericType.ALERT
            || mGenericType == GenericType.COACH_PRESENTATION
            || mGenericType == WOD_PRESENTATION
            || mGenericType == GenericType.UPGRADE
            || mGenericType == GenericType.CLUB_ATHLETE_VALIDATION
            || mGenericType == GenericType.PROGRAM_RESUME
            || mGenericType == GenericType.SPONSORSHIP_PRESENTATION
            || mGenericType == GenericType.UNAUTHORIZED_PRESENTATION
            || mGenericType == GenericType.BOOKING_TYPE
            || mGenericType == PREMIUM_WELCOME
            || mGenericType == GenericType.PREMIUM) {
            UIUtils.finishActivityTopToBottom(this);
        } else {
            super.finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Passes false for p_user_action; only the toolbar icon passes true.
        onBackPressed(false);
    }

    @Override
    protected void onBackPressed(boolean p_user_action) {
        // Order of handling: when closeYoutubeDialogFragment returns true, the press ends there.
        // Otherwise the fragment handles it, and the activity exits only when the fragment returns
        // false. Example: if the weak reference has lost its fragment, get() is null, the
        // instanceof test fails and the activity exits directly.
        if(mFragment != null && mFragment.get() instanceof BaseFragment) {
            // When the fragment exists but is not added to the fragment manager, nothing at all
            // happens and the activity stays open.
            if(!closeYoutubeDialogFragment()) {
                // if the fragment is in the fragment manager and its onBackPressed() returns
                // false, we finish the activity
                if (mFragment.get().isAdded() && !((BaseFragment) mFragment.get()).onBackPressed(p_user_action)) {
                    exit();
                }
            }
        } else {
            exit();
        }
    }

    @Override
    protected int getStatusBarColor() {
        // Matches the background_7 app bar color set in onCreate for the same three types.
        if (mGenericType == GenericType.BADGE_DETAILS
            || mGenericType == GenericType.SHOP_CART_CONFIRMATION
            || mGenericType == GenericType.REWARD_DETAILS) {
            return ContextCompat.getColor(this, R.color.background_7);
        } else {
            return super.getStatusBarColor();
        }
    }

    @Override
    protected void setupStatusBarAppearance() {
        // These sixteen types get a translucent status bar through CompatUtils; every other type
        // keeps the base class appearance.
        if (mGenericType == GenericType.EMAIL_VALIDATION
            || mGenericType == GenericType.POLICY_VALIDATION
            || mGenericType == GenericType.ERP_VALIDATION
            || mGenericType == GenericType.PART_RUNNER
            || mGenericType == GenericType.CLUB_PRESENTATION
            || mGenericType == GenericType.ALERT
            || mGenericType == GenericType.COACH_PRESENTATION
            || mGenericType == WOD_PRESENTATION
            || mGenericType == GenericType.UPGRADE
            || mGenericType == GenericType.CLUB_ATHLETE_VALIDATION
            || mGenericType == GenericType.CONFLICT_SESSION
            || mGenericType == GenericType.PROGRAM_RESUME
            || mGenericType == GenericType.SPONSORSHIP_PRESENTATION
            || mGenericType == GenericType.UNAUTHORIZED_PRESENTATION
            || mGenericType == PREMIUM_WELCOME
            || mGenericType == GenericType.PREMIUM) {
            CompatUtils.setStatusBarTranslucent(this);
        } else {
            super.setupStatusBarAppearance();
        }
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN; the override lets the type decide
     * whether the base class reacts at all.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PolicyValidationEvent pPolicyValidationEvent) {
        LogUtils.LOGD(TAG, "PolicyValidationEvent received");
        // The base handler runs for every type except the thirteen listed here, among them
        // POLICY_VALIDATION itself, the training runner, resume and score screens, both settings
        // screens, and the premium and upgrade screens. The email validation and upgrade handlers
        // below guard with the same thirteen types, so all three lists have to change together.
        if (mGenericType != GenericType.TRAINING_PART_SCORE
            && mGenericType != GenericType.PART_RUNNER
            && mGenericType != GenericType.TRAINING_RESUME
            && mGenericType != GenericType.POLICY_VALIDATION
            && mGenericType != GenericType.ERP_VALIDATION
            && mGenericType != GenericType.EMAIL_VALIDATION
            && mGenericType != GenericType.SETTINGS_EMAIL
            && mGenericType != GenericType.SETTINGS_PASSWORD
            && mGenericType != GenericType.CLUB_ATHLETE_VALIDATION
            && mGenericType != GenericType.CONFLICT_SESSION
            && mGenericType != PREMIUM_WELCOME
            && mGenericType != GenericType.PREMIUM
            && mGenericType != GenericType.UPGRADE) {
            super.onEvent(pPolicyValidationEvent);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmailValidationEvent pEmailValidationEvent) {
        LogUtils.LOGD(TAG, "EmailValidationEvent received");
        // Same thirteen-type exclusion as the policy handler; for those types the event is only
        // logged.
        if (mGenericType != GenericType.TRAINING_PART_SCORE
            && mGenericType != GenericType.PART_RUNNER
            && mGenericType != GenericType.TRAINING_RESUME
            && mGenericType != GenericType.POLICY_VALIDATION
            && mGenericType != GenericType.ERP_VALIDATION
            && mGenericType != GenericType.EMAIL_VALIDATION
            && mGenericType != GenericType.SETTINGS_EMAIL
            && mGenericType != GenericType.SETTINGS_PASSWORD
            && mGenericType != GenericType.CLUB_ATHLETE_VALIDATION
            && mGenericType != GenericType.CONFLICT_SESSION
            && mGenericType != PREMIUM_WELCOME
            && mGenericType != GenericType.PREMIUM
            && mGenericType != GenericType.UPGRADE) {
            super.onEvent(pEmailValidationEvent);
        }
    }

    /**
     * Closes the generic items screen once a nutrition plan was added successfully; a failed add,
     * or any other type, leaves the activity open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NutritionPlanJob.AddNutritionPlanEvent pAddNutritionPlanEvent) {
        LogUtils.LOGD(TAG, "AddNutritionPlanEvent received:");
        if (pAddNutritionPlanEvent.mIsSuccessful && mGenericType == GenericType.GENERIC_ITEMS) {
            exit();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpgradeAppEvent pUpgradeAppEvent) {
        LogUtils.LOGD(TAG, "UpgradeAppEvent received");
        // Same thirteen-type exclusion again, UPGRADE included, so for those types the base
        // handler never sees the event.
        if (mGenericType != GenericType.TRAINING_PART_SCORE
            && mGenericType != GenericType.PART_RUNNER
            && mGenericType != GenericType.TRAINING_RESUME
            && mGenericType != GenericType.POLICY_VALIDATION
            && mGenericType != GenericType.ERP_VALIDATION
            && mGenericType != GenericType.EMAIL_VALIDATION
            && mGenericType != GenericType.SETTINGS_EMAIL
            && mGenericType != GenericType.SETTINGS_PASSWORD
            && mGenericType != GenericType.CLUB_ATHLETE_VALIDATION
            && mGenericType != GenericType.CONFLICT_SESSION
            && mGenericType != PREMIUM_WELCOME
            && mGenericType != GenericType.PREMIUM
            && mGenericType != GenericType.UPGRADE) {
            super.onEvent(pUpgradeAppEvent);
        }
    }

    @Override
    protected boolean isFinishActivityFromLogoutEnable() {
        // The upgrade screen opts out of the base class's finish-from-logout behaviour; every
        // other type follows the base setting.
        if(mGenericType == UPGRADE) {
            return false;
        }
        return super.isFinishActivityFromLogoutEnable();
    }

    /**
     * Declared without a thread mode, so EventBus delivers it on whichever thread posted the event
     * (ThreadMode.POSTING).
     */
    @Subscribe
    public void onEvent(CloseActivitiesEvent pCloseActivitiesEvent) {
        // Only events naming this activity's NAME apply. Even then, screens showing the listed
        // fragments stay open. A screen with no tag always exits.
        if (pCloseActivitiesEvent.find(NAME)) {
            LogUtils.LOGD(TAG, "CloseActivitiesEvent received:");

            // Example: with mFragmentTag equal to CalendarFragment.NAME the whole condition is
            // false and the screen stays open; with NotesListFragment.NAME it is true and exit
            // runs. After recreation the tag comes from the saved state, so the outcome does not
            // change.
            if(TextUtils.isEmpty(mFragmentTag)
                || (!mFragmentTag.equals(WorkoutTemplateFragment.NAME)
                && !mFragmentTag.equals(CalendarFragment.NAME)
                && !mFragmentTag.equals(CustomersListFragment.NAME)
                && !mFragmentTag.equals(CustomersListBySearchFragment.NAME)
                && !mFragmentTag.equals(TrainingPartRunnerFragment.NAME))) {
                exit();
            }
        }
    }

    @Subscribe
    public void onEvent(SelectMealEvent pSelectMealEvent) {
        // Exits whatever the type and whichever screen posted the event, running on the posting
        // thread since no thread mode is given.
        LogUtils.LOGD(TAG, "SelectMealEvent received:");
            exit();
    }

    @Subscribe
    public void onEvent(RefreshAppBarGenericLayout pRefreshAppBarGenericLayout) {
        LogUtils.LOGD(TAG, "RefreshAppBarGenericLayout received:");
        // Only the instance whose mUniqueId matches the event reacts, so other open
        // GenericActivity screens ignore the request; mExpand chooses between expanding and
        // collapsing the app bar.
        if(pRefreshAppBarGenericLayout.mUniqueId == mUniqueId) {
            mAppBarLayout.setExpanded(pRefreshAppBarGenericLayout.mExpand);
        }
    }

    @Override
    protected boolean isPermissionPresentation() {
        // Returns false for every type, PERMISSION included.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hosted fragment sees the touch first. A true result consumes it and the normal view
        // dispatch is skipped; a false result, a missing fragment or one that is not added falls
        // through to super.
        if (mFragment != null && mFragment.get() instanceof BaseFragment && mFragment.get().isAdded()) {
            boolean result = ((BaseFragment) mFragment.get()).notifyDispatchTouchEvent(ev);
            if (result) {
                return result;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down actions are offered to the fragment, and only a true result from it stops
        // the base handling; everything else goes to super.onKeyDown as usual.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (mFragment != null && mFragment.get() instanceof BaseFragment && mFragment.get().isAdded()) {
                boolean result = ((BaseFragment) mFragment.get()).onKeyDown(keyCode);
                if (result) {
                    return result;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Constants travel as ordinals through intents, so an intent decodes to the intended type only
     * under the declaration order it was built with.
     */
    public enum GenericType {
        /**
         * Ordinal 0, so an intent without the type key decodes to this type, because Bundle.getInt
         * returns 0 for a missing key.
         */
        PERMISSION,

        GENERIC_ITEMS,
        MY_SUBSCRIPTIONS_ITEMS,
        MY_CREDITS_ITEMS,
        AUTOMATIC_TRACKING,

        COACHES,
        CLUB_ATHLETES,
        CLUB_COACHES,
        BLOCKED_USERS,
        USER_BADGES,

        ALTERNATIVE_EXERCISE,
        ADD_EXERCISE,
        SPONSORSHIP,
        BROWSE_EXERCISES,

        BADGE_DETAILS,
        SHOP_CART_CONFIRMATION,

        BROWSE_FOODS_BY_CATEGORY,
        ALTERNATIVE_FOOD,

        FOOD,
        RECIPE,
        NUTRITION_PLAN,
        SHOPPING_LIST,
        MEAL,
        EXERCISE,
        WORKOUT,
        PROGRAM,
        TRAINING,

        PRODUCT,
        BOOKING,
        NOTE,
        NUTRITION_NOTE,
        PARTNER_OFFER,
        CONNECTOR,
        ADS,

        CLUBS_SUGGESTION,
        NEWSFEED_LIKES,
        NEWSFEED_COMMENT_LIKES,
        REWARD_DETAILS,

        SETTINGS_PASSWORD,
        NOTE_EDITION,
        DEBUG_TRACE,

        ACTIVITY_TYPES,
        EXERCISE_REQUIREMENTS,
        SET_TYPE_EDITOR,

        ALTERNATIVE_RECIPE,

        EMAIL_VALIDATION,

        CUSTOMERS,
        PUSH_MESSAGE,
        DATE_RECURRENCE,
        MINE_BOOKING,
        BOOKING_TYPE,
        POLICY_VALIDATION,
        ERP_VALIDATION,

        WORKOUT_DESCRIPTION_EDITOR,
        PART_RUNNER,
        WORKOUT_TEMPLATE,
        TRAINING_RESUME,
        TRAINING_PART_SCORE,
        WOD_LEADERBOARD_RANKING,
        WOD_TIMER_TYPE_EDITOR,
        WOD_TIMER,

        BROWSE_WORKOUT_TEMPLATES,

        NEWSFEED_LIST,
        USER,
        CLUB,
        TEAM,
        MORE,

        CHIPSEA_SCALE_CONNECTOR,
        SETTINGS_EMAIL,
        STATS_MUSCLES,

        CLUB_PRESENTATION,
        COACH_PRESENTATION,
        PREMIUM,
        PREMIUM_WELCOME,
        WOD_PRESENTATION,
        SPONSORSHIP_PRESENTATION,
        UNAUTHORIZED_PRESENTATION,
        PROGRAM_RESUME,
        UPGRADE,
        CONFLICT_SESSION,
        CLUB_ATHLETE_VALIDATION,

        GALLERY_SETS,
        GALLERY_SET,

        TEAM_MEMBERS,

        CLUB_TEAMS,
        COACH_TEAMS,
        SHARE_CONTENT_TO_FOLLOWING,

        BODY_DATA,
        BODY_DATA_CATEGORIES,
        SHOP_ITEMS,
        SHOP_ITEM,
        SHOP_TABS,
        STATS_EXERCISES,

        ALERT,
        CALENDAR,
        BOOKING_SCHEDULE,
        ELASTIC_BAND,
        NOTIFICATIONS,
        NOTES,
        REQUEST_CONTENTS,

        CHAT,
        CHAT_CONVERSATIONS_LIST,
        CHAT_CONVERSATION,
        CHAT_CONTACTS_LIST,
        CHAT_GROUPS_LIST,

        WEB_VIEW,

        PARTNERS_OFFERS,
        BROWSE_AUTHOR_OFFERS,

        FILTERS_LIST,
        CLUBS_LIST;

        /**
         * Maps a stored ordinal back to its constant. Example: 0 gives PERMISSION and 1 gives
         * GENERIC_ITEMS, while any value equal to or greater than the number of constants returns
         * null.
         */
        static GenericType fromInteger(int pType) {
            GenericType[] types = values();
            if (types.length > pType) {
                return types[pType];
            }

            return null;
        }
    }
}
