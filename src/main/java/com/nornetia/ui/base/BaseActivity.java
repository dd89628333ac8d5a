package com.nornetia.ui.base;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.jobs.photo.UserPhotoJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.ConnectionJob;
import com.nornetia.jobs.util.LinkJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.jobs.util.ShareContentJob;
import com.nornetia.model.Badge;
import com.nornetia.model.Settings;
import com.nornetia.model.program.EndOfProgram;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserAccountType;
import com.nornetia.network.WebServicesModule;
import com.nornetia.network.error.GenericException;
import com.nornetia.service.training.TrainingTimersService;
import com.nornetia.tool.MemoryLeakWrapper;
import com.nornetia.ui.alert.AlertPresentationFragment;
import com.nornetia.ui.author.user.badge.BadgeFragment;
import com.nornetia.ui.author.user.body.BodyDataCategoriesFragment;
import com.nornetia.ui.author.user.reward.RewardFragment;
import com.nornetia.ui.author.user.validation.ClubAthleteValidationFragment;
import com.nornetia.ui.author.user.validation.ConflictSessionFragment;
import com.nornetia.ui.author.user.validation.ERPValidationFragment;
import com.nornetia.ui.author.user.validation.EmailValidationFragment;
import com.nornetia.ui.author.user.validation.PolicyValidationFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.PurchaseDialogFragment;
import com.nornetia.ui.dialog.WaitingDialogFragment;
import com.nornetia.ui.event.BillingSetupFailed;
import com.nornetia.ui.event.CheckoutCartResultEvent;
import com.nornetia.ui.event.CloseActivitiesEvent;
import com.nornetia.ui.event.ClubAthleteActivatedEvent;
import com.nornetia.ui.event.ClubAthleteValidationEvent;
import com.nornetia.ui.event.CodeReaderEvent;
import com.nornetia.ui.event.ConflictSessionEvent;
import com.nornetia.ui.event.DebugTraceEvent;
import com.nornetia.ui.event.DeleteNewsFeedEvent;
import com.nornetia.ui.event.EmailActivatedEvent;
import com.nornetia.ui.event.EmailValidationEvent;
import com.nornetia.ui.event.FinishLiveEvent;
import com.nornetia.ui.event.LocationPermissionEvent;
import com.nornetia.ui.event.LogoutEvent;
import com.nornetia.ui.event.PermissionEvent;
import com.nornetia.ui.event.PolicyValidationEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.ShowBadgeEvent;
import com.nornetia.ui.event.ShowBookingErrorEvent;
import com.nornetia.ui.event.ShowEndOfProgramEvent;
import com.nornetia.ui.event.ShowPushMessageEvent;
import com.nornetia.ui.event.ShowRewardEvent;
import com.nornetia.ui.event.TrainingNotFoundEvent;
import com.nornetia.ui.event.UpdateClubLiveEvent;
import com.nornetia.ui.event.UpdateCoachLiveEvent;
import com.nornetia.ui.event.UpgradeAppEvent;
import com.nornetia.ui.food.FoodForm;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.intro.WelcomeActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.message.PushMessageForm;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.premium.PremiumWelcomeFragment;
import com.nornetia.ui.training.ProgramResumeFragment;
import com.nornetia.ui.training.TrainingResumeFragment;
import com.nornetia.ui.training.TrainingRunnerActivity;
import com.nornetia.ui.upgrade.UpgradePresentationFragment;
import com.nornetia.ui.util.DebugTraceFragment;
import com.nornetia.ui.util.PermissionFragment;
import com.nornetia.ui.widget.BackPressedCallback;
import com.nornetia.ui.widget.ToastWrapper;
import com.nornetia.ui.widget.youtube.YoutubeDialogFragment;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.GlideApp;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LinkManager;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.billing.BillingManager;
import com.nornetia.util.connector.device.healthconnect.HealthConnect;
import com.nornetia.util.connector.signup.ConnectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * A base activity defining common features for the inner screen activities:
 *
 * <ul>
 * <li>Action bar.</li>
 * <li>Dialogs and messages.</li>
 * <li>Event bus handling.</li>
 * <li>Permissions.</li>
 * <li>Fragments.</li>
 * </ul>
 * <p>
 * It is recommended that all other activities extend this class.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Log tag used by every log call in this class; getTag() returns it, so subclasses that want
     * their own tag override getTag().
     */
    protected static final String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * Key under which onSaveInstanceState stores mUniqueId; onCreate reads it back only when the
     * activity is recreated from a saved bundle.
     */
    private static final String BUNDLE_KEY_DEFAULT_UNIQUE_ID = "default_unique_id";
    /**
     * Intent extra that, when present, replaces mUniqueId in onCreate after generation or restore,
     * so the launching code decides which id this screen matches events against.
     */
    public static final String BUNDLE_KEY_UNIQUE_ID = "unique_id";
    /**
     * Intent extra carrying a push notification id of type long; onCreate treats -1, which is also
     * the read default, as no notification.
     */
    public static final String BUNDLE_KEY_NOTIF_ID = "notif_id";
    public static final String BUNDLE_KEY_MANDATORY = "mandatory";

    /**
     * Sentinel for getLayoutResource(): when returned, onCreate skips setContentView and the view
     * lookups that follow, so mDropshadowView and mFragmentYoutubeContainer stay null and the
     * system bar adjustments are not applied.
     */
    protected final static int NO_LAYOUT_RESOURCE = -1;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * pick the treatment hook, so each value must stay distinct from the others.
     */
    public final static int NOTIFICATION_REQUEST_PERMS = 6;
    public final static int LOCATION_REQUEST_PERMS = 3;
    public final static int CAMERA_REQUEST_PERMS = 1;
    public final static int CONTACTS_REQUEST_PERMS = 2;
    public final static int STORAGE_REQUEST_PERMS = 4;
    public final static int RECOGNITION_REQUEST_PERMS = 5;
    public final static int HEALTH_REQUEST_PERMS = 7;

    /**
     * Requested directly by checkAccessNotificationPerms(true) with NOTIFICATION_REQUEST_PERMS.
     */
    public final static String[] NOTIFICATION_PERMS = {Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Fine and coarse location together; canAccessLocation() reports access only when both are
     * granted.
     */
    public final static String[] LOCATION_PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Camera plus both storage permissions, so one array covers the legacy and the media-images
     * storage permission; checkAccessCameraPerms uses it when storage is asked for and the system
     * popup is forced.
     */
    public final static String[] CAMERA_PERMS_WITH_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * Camera variant that asks legacy write and read external storage in place of the media-images
     * permission.
     */
    public final static String[] CAMERA_PERMS_WITH_STORAGE_OLD = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public final static String[] CAMERA_PERMS = {Manifest.permission.CAMERA};

    public final static String[] CONTACTS_PERMS = {Manifest.permission.READ_CONTACTS};

    public final static String[] RECOGNITION_PERMS = {Manifest.permission.ACTIVITY_RECOGNITION};

    /**
     * Health Connect permissions written as plain strings; canAccessHealth checks these same
     * strings on newer SDKs and revokeAccessHealth passes the read ones to the platform.
     */
    public final static String[] HEALTH_PERMS = {"android.permission.health.READ_WEIGHT"
            , "android.permission.health.READ_HEIGHT"
            , "android.permission.health.WRITE_WEIGHT"
            , "android.permission.health.WRITE_HEIGHT"
            , "android.permission.health.READ_TOTAL_CALORIES_BURNED"
            , "android.permission.health.WRITE_TOTAL_CALORIES_BURNED"
            , "android.permission.health.READ_SLEEP"
            , "android.permission.health.READ_EXERCISE"
            , "android.permission.health.WRITE_EXERCISE"
            , "android.permission.health.READ_STEPS"
    };

    /**
     * Full Bluetooth set; canAccessBluetooth() checks only part of it on API 30 and below.
     */
    public final static String[] BLUETOOTH_PERMS = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    /**
     * Requested directly by checkAccessStoragePerms(true); canAccessStorage() checks just the one
     * entry that matches the running SDK.
     */
    public final static String[] STORAGE_PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * Cached toolbar, filled lazily by getActionBarToolbar(int, boolean), which also installs it
     * as the support action bar; it stays null when the layout has no matching view.
     */
    protected Toolbar mActionBarToolbar;

    /**
     * Weak reference to the current dialog fragment.
     */
    protected WeakReference<AppCompatDialogFragment> mCurrentDialogFragment;

    /**
     * Identifies this activity instance in bus traffic: generated on first creation, restored on
     * recreation, optionally replaced by the intent extra, and compared with event ids in the
     * purchase and permission handlers and sent in RefreshUserEvent and CloseActivitiesEvent.
     */
    protected long mUniqueId;

    /**
     * The {@link Object} request used to perform a REST get request.
     */
    protected Object mNetworkPendingGetRequest;

    /**
     * Set to true by exit() just before finishActivity(); no code in this class resets it.
     */
    protected boolean mExitDone;

    /**
     * Back pressed callbacks.
     */
    private final ArrayList<WeakReference<BackPressedCallback>> mBackPressedCallbacks = new ArrayList<>();

    /**
     * Menu kept from onCreateOptionsMenu so applyColorMenuItems() can re-tint it later; null until
     * the options menu has been created.
     */
    private Menu mOptionsMenu;

    /**
     * Drop shadow under the toolbar.
     */
    View mDropshadowView;

    /**
     * Pending dialog actions to perform once the activity is back in front.
     */
    private boolean mDestroyCurrentDialog;
    /**
     * Set when showWaitingPopup() runs while the activity is in the background, so onResume shows
     * the popup instead; showWaitingPopup and destroyCurrentDialog(boolean) clear it.
     */
    private boolean mShowWaitingPopupAfterOnResume;

    /**
     * Flag for knowing when activity is in the foreground or background
     */
    private boolean mIsActivityInFront;

    /**
     * Player use to play audio
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Screen orientation
     */
    private int mLastScreenOrientation;

    /**
     * Handler created with the constructing thread's looper, which is the main thread for an
     * activity; it only runs mInitRunnable, and onDestroy removes that runnable from it.
     */
    private final Handler mLoadingHandler = new Handler();

    /**
     * Billing
     */
    protected BillingManager mBillingManager;

    /**
     * Link manager
     */
    protected LinkManager mLinkManager;

    /**
     * Host view for YoutubeDialogFragment; null when the layout has no fragment_youtube_container,
     * which disables the video presentation and its back handling.
     */
    FrameLayout mFragmentYoutubeContainer;

    /**
     * A single runnable instance so that removeCallbacks in onDestroy can cancel every queued
     * setupView() call posted by runSetupViewHandler.
     */
    private final Runnable mInitRunnable = () -> setupView();

    public long getUniqueId() {
        return mUniqueId;
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * Layout to inflate, or NO_LAYOUT_RESOURCE; onCreate calls it twice, so it must return the
     * same value each time.
     */
    protected abstract int getLayoutResource();

    /**
     * When false, onCreate neither reads the support action bar nor looks up the toolbar view.
     */
    protected boolean isActionBarToobarUsed() {
        return true;
    }

    /**
     * Subclass hook that runs on the main thread after the delay given to runSetupViewHandler;
     * nothing calls it directly here.
     */
    protected void setupView() {

    }

    /**
     * Subclass hook run in onCreate after EventBus registration and before setContentView, a point
     * where window flags can still be set before the content exists.
     */
    protected void setFlagsScreen() {

    }

    /**
     * @return true if you want to force the screen display to be only in portrait.
     */
    protected boolean forceOnlyPortraitOrientation() {
        // With the default true, onCreate locks the screen to portrait; returning false lets
        // rotation happen and the switchToLandscape/switchToPortrait hooks fire.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values go into the same bundle object, so writing the orientation after super still
        // gets it saved with the rest of the state.
        outState.putLong(BUNDLE_KEY_DEFAULT_UNIQUE_ID, mUniqueId);
        super.onSaveInstanceState(outState);
        outState.putInt("mLastScreenOrientation", mLastScreenOrientation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so on a recreated instance the onStart orientation
        // check still compares against the initial 0 and applies the current orientation once; the
        // restored value matters for later onStart calls.
        mLastScreenOrientation = savedInstanceState.getInt("mLastScreenOrientation");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode is applied before any view is inflated, so resources in setContentView
        // resolve for the remote setup's dark flag.
        CompatUtils.setNightMode(RemoteSetup.getSetup().isDarkMode());

        // Created before anything else uses it, because handleDeepLink and the code and
        // link-result handlers call through it.
        mLinkManager = new LinkManager(this);

        // First creation draws a fresh id; on recreation the saved id is reused; if a saved bundle
        // lacks the key, mUniqueId keeps its default of 0 until the intent extra below possibly
        // replaces it.
        if (savedInstanceState == null) {
            mUniqueId = HelpUtils.generateUniqueInteger();
        } else if (savedInstanceState.containsKey(BUNDLE_KEY_DEFAULT_UNIQUE_ID)) {
            // We restore the unique id from the activity
            mUniqueId = savedInstanceState.getLong(BUNDLE_KEY_DEFAULT_UNIQUE_ID);
        }

        // Forcing screen orientation
        if (forceOnlyPortraitOrientation()) {
            // Requested before the content is set, so the first layout already uses portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Colors come from getStatusBarColor() and isStatusBarColorLight(), which subclasses may
        // override; the EventBus registration that follows lets the @Subscribe methods receive
        // events until onDestroy unregisters this instance.
        setupStatusBarAppearance();

        // Let's register to be notify about EventBus
        EventBus.getDefault().register(this);

        // Window flags set here land before setContentView, as that hook requires.
        setFlagsScreen();

        // Setting the content view
        if (getLayoutResource() != NO_LAYOUT_RESOURCE) {
            // Views below can be looked up only after this inflation, which is why the system bar
            // and view lookups sit inside this branch.
            setContentView(getLayoutResource());

            // Only on API 35 and higher: non-fullscreen screens let their root view fit the system
            // windows, the navigation bar gets its color and is shown, and fullscreen screens
            // instead receive a bottom padding taken from the insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                applyFitsSystemWindowsToRootLayout();
                customizeNavigationBar();

                // Assurez-vous que les barres système sont visibles
                WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                // The compat controller can be null when the decor view cannot provide one, so
                // showing the navigation bars is skipped then.
                if (windowInsetsController != null) {
                    windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
                }

                // Fullscreen layouts are not given fitsSystemWindows above, so they get the inset
                // listener that pads root2 by hand.
                if (isFullScreen()) {
                    adjustForSystemBars();
                }
            }

            // Both views are optional; later code null-checks them before use.
            mDropshadowView = findViewById(R.id.dropshadow);
            mFragmentYoutubeContainer = findViewById(R.id.fragment_youtube_container);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Falls back to the current mUniqueId when the extra is missing, so a launcher can pin
            // the id but does not have to.
            mUniqueId = bundle.getLong(BUNDLE_KEY_UNIQUE_ID, mUniqueId);

            // The notification id uses -1 to mean none. After the push is handled, the extra is
            // reset to -1 so the same notification is not handled again when the screen is rebuilt.
            long notificationId = bundle.getLong(BUNDLE_KEY_NOTIF_ID, -1);
            // HelpUtils.treatPushNotification receives the id; the reset that follows keeps a
            // rebuilt screen from handling it twice.
            if (notificationId != -1) {
                HelpUtils.treatPushNotification(notificationId);
                // getExtras returns a copy of the intent extras, so the reset goes to the intent.
                getIntent().putExtra(BUNDLE_KEY_NOTIF_ID, -1L);
            }
        }

        // Reads whatever action bar exists before the toolbar is installed further down; when
        // there is none, ab stays null and the up arrow is not enabled at this step.
        ActionBar ab = null;
        if (isActionBarToobarUsed()) {
            // Accessing the Action bar
            ab = getSupportActionBar();
        }
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Action bar toolbar
        if (isActionBarToobarUsed()) {
            // Finds R.id.toolbar_actionbar, caches it and makes it the support action bar; the
            // return value is not needed here.
            getActionBarToolbar();
        }

        // -1 from getDropshadowBackground() means keep the background defined in the layout.
        if (mDropshadowView != null && getDropshadowBackground() != -1) {
            mDropshadowView.setBackgroundResource(getDropshadowBackground());
        }

        // Only on first creation, because on recreation the FragmentManager restores the fragment
        // it already had and adding it again would create a second copy.
        if (savedInstanceState == null) {
            // Show youtube presentation
            if (mFragmentYoutubeContainer != null && isYoutubeContainerEnable()) {

                // Keeps the screen awake while the video fragment is shown; this class does not
                // clear the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // This overload adds to the back stack, so a back press can also pop the video
                // fragment.
                addFragment(YoutubeDialogFragment.newInstance(mUniqueId), YoutubeDialogFragment.TAG, R.id.fragment_youtube_container);
            }
        }

        // Let's start billing service
        if (isBillingEnable()) {
            // The manager gets this instance's id and the listener from
            // getBillingProcessListener(); it is resumed in onResume and destroyed in onDestroy.
            mBillingManager = new BillingManager(mUniqueId, this, getBillingProcessListener());
        }
    }

    /**
     * Called only from the API 35 branch of onCreate, which also covers the API levels needed by
     * the divider color and getInsetsController.
     */
    private void customizeNavigationBar() {
        Window window = getWindow();

        // Navigation bar background color
        int defaultColorRes = R.color.bottom_nav;
        int backgroundColor = ContextCompat.getColor(this, defaultColorRes);

        // Ensure the alpha channel is set to 255 (opaque).
        backgroundColor = Color.rgb(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        window.setNavigationBarColor(backgroundColor);

        // Removes the thin line drawn between the content and the navigation bar.
        window.setNavigationBarDividerColor(Color.TRANSPARENT);

        // Set navigation bar icon colors based on contrast ratio.
        WindowInsetsController insetsController = window.getInsetsController();
        if (insetsController != null) {
            // When ColorUtils.isContrastActivated returns true for this background against white,
            // the light-navigation-bar appearance is set so icons draw dark; otherwise the mask
            // with value 0 clears that bit so icons draw light.
            if (ColorUtils.isContrastActivated(backgroundColor, Color.WHITE, this)) {
                insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }
    }

    /**
     * Installs an insets listener on the decor view that replaces any earlier one and runs on each
     * insets dispatch, so the bottom padding follows the navigation bar as it appears, disappears
     * or rotates.
     */
    private void adjustForSystemBars() {
        // Adjust layout based on system windows insets
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            // Bottom system window inset in pixels, for example 126 on a device with a 126-pixel
            // navigation bar.
            int systemNavigationBarBottomPadding = insets.getSystemWindowInsetBottom();

            // Apply bottom padding for navigation bar
            ViewGroup rootLayout = findViewById(R.id.root2);
            if (rootLayout != null) {
                // Only the bottom padding changes; left, top and right keep their layout values.
                // With a 126-pixel inset the root2 view gets a bottom padding of 126.
                rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), systemNavigationBarBottomPadding);
            }

            // Subclass adjustments run after the root padding on every pass; the insets are
            // returned unconsumed so child views still receive them.
            specificAdjustForSystemBars();
            return insets;
        });
    }

    /**
     * Hook for extra inset handling in fullscreen screens; empty here.
     */
    protected void specificAdjustForSystemBars() {

    }

    // Apply fitsSystemWindows to the root layout
    private void applyFitsSystemWindowsToRootLayout() {
        // The root of the content frame is its first child, the view inflated by setContentView;
        // fullscreen screens are skipped because they pad themselves through
        // adjustForSystemBars().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Ne pas appliquer en plein écran
            if (!isFullScreen()) {
                // Récupérer la View racine
                ViewGroup rootLayout = findViewById(android.R.id.content);
                // Guards against a content frame with no children, as happens when nothing was
                // inflated.
                if (rootLayout != null && rootLayout.getChildCount() > 0) {
                    // Appliquer fitsSystemWindows à la première vue de la hiérarchie (par exemple, le layout racine)
                    View rootView = rootLayout.getChildAt(0);
                    rootView.setFitsSystemWindows(true);
                    // Posting reapplies the status bar color after the pending layout work on the
                    // main thread, once fitsSystemWindows has taken effect.
                    rootView.post(() -> CompatUtils.setStatusBarColor(this, getStatusBarColor(), isStatusBarColorLight()));
                }
            }
        }
    }

    /**
     * Chooses between the two API 35 strategies in onCreate: false uses fitsSystemWindows, true
     * uses the manual inset padding.
     */
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the pending dialog work below, since showWaitingPopup() and
        // destroyCurrentDialog(boolean) both check this flag.
        mIsActivityInFront = true;

        // A waiting popup requested while in the background is shown now; showWaitingPopup()
        // clears the pending flag when it runs.
        if (mShowWaitingPopupAfterOnResume) {
            showWaitingPopup();
        } else if (mDestroyCurrentDialog) {
            destroyCurrentDialog();
        }

        // Lets the billing manager catch up after the screen returns to the foreground.
        if (mBillingManager != null) {
            mBillingManager.resume();
        }

        // A badge stored in the data holder while no screen could show it is displayed here;
        // showNewBadge clears the holder first, so it is shown once.
        if (MyApplication.getInstance().getDataHolder().getBadge() != null) {
            showNewBadge(MyApplication.getInstance().getDataHolder().getBadge());
        }

        // Same pattern as the badge: the stored end-of-program result is cleared and shown once.
        if (MyApplication.getInstance().getDataHolder().getEndOfProgram() != null) {
            showEndOfProgram(MyApplication.getInstance().getDataHolder().getEndOfProgram());
        }

        // The flag is cleared only when the user is premium, so for other users it stays set and
        // is checked again on each resume.
        if (MyApplication.getInstance().getDataHolder().getWelcomePremium()) {
            showWelcomePremium();
        }

        // The id is read and cleared before the resume screen is launched, so a later onResume
        // does not open it a second time.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getDataHolder().getCurrentTrainingIdToShowResume())) {
            final String idToShow = MyApplication.getInstance().getDataHolder().getCurrentTrainingIdToShowResume();
            MyApplication.getInstance().getDataHolder().setCurrentTrainingIdToShowResume(null);

            showTrainingResume(idToShow, -1);
        }

        AlertPresentationFragment.build(this);
    }

    /**
     * Apply the toolbar icon color to all menu items
     */
    @CallSuper
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses must inflate their items before calling super, because this method tints the
        // menu and returns true only when it has at least one item, and a false return keeps the
        // menu from being shown.
        mOptionsMenu = menu;

        applyColorMenuItems();

        return menu != null && menu.size() > 0;
    }

    /**
     * Per item, the first matching case wins: an action view is tinted through its R.id.icon
     * child, else an icon is tinted, else the title is restyled; an action view without R.id.icon
     * is left unchanged.
     */
    protected void applyColorMenuItems() {
        if (mOptionsMenu != null) {
            for (int i = 0, count = mOptionsMenu.size(); i < count; i++) {
                MenuItem item = mOptionsMenu.getItem(i);
                // Item with action view
                if (item.getActionView() != null) {
                    // findViewById is called twice on the action view; the second call is cast to
                    // ImageView, so R.id.icon must be an ImageView there.
                    if (item.getActionView().findViewById(R.id.icon) != null) {
                        ((ImageView) item.getActionView().findViewById(R.id.icon)).setColorFilter(ContextCompat.getColor(this, R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (item.getIcon() != null) {
                    item.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
                    // Alpha is reset to 255 so the tinted icon draws fully opaque.
                    item.getIcon().setAlpha(255);
                } else if (item.getTitle() != null) {
                    String title = item.getTitle().toString();
                    SpannableString spanString = new SpannableString(title);
                    TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(this, R.style.ItemMenuTextAppearance);
                    // The span covers the whole title, characters 0 to length, so every character
                    // takes ItemMenuTextAppearance.
                    spanString.setSpan(appearanceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle(spanString);
                }
            }
        }
    }

    /**
     * Opens the resume screen for the given training id with the logged-in user; both callers here
     * pass -1 as the timer.
     */
    private void showTrainingResume(String idToShow, long timerInProgress) {
        UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.TRAINING_RESUME,
                TrainingResumeFragment.createBundle(idToShow, 1, User.getLoggedUser(), false, timerInProgress)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hooks run only when the current orientation differs from the last one applied, which
        // covers changes made while the activity was stopped.
        checkScreenOrientationChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the call below, so that call dismisses nothing and only resets the two
        // pending-dialog flags.
        mIsActivityInFront = false;

        destroyCurrentDialog(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels every queued setupView() post, so it cannot run after destruction.
        mLoadingHandler.removeCallbacks(mInitRunnable);

        // onPause has already cleared mIsActivityInFront, so this only resets the pending flags;
        // the bus unregistration and the pending GET cancellation follow.
        destroyCurrentDialog(true);

        // Unregistering to EventBus
        EventBus.getDefault().unregister(this);

        // Cancel the pending GET request if any
        cancelPendingGetRequest();

        // Glide's memory cache is shared by the whole application, so other screens reload their
        // images from disk or network afterwards.
        GlideApp.get(this).clearMemory();

        if (mBillingManager != null) {
            // Releases the billing connection opened in onCreate when isBillingEnable() returned
            // true.
            mBillingManager.destroy();
        }

        // Stops and releases any sound started by startPlayer.
        stopPlayer();

        super.onDestroy();

        // treat memory leak
        MemoryLeakWrapper.watch(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Forwards the system's trim level so Glide can shrink its caches to match.
        GlideApp.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // On low memory, the whole Glide memory cache is dropped.
        GlideApp.get(this).clearMemory();
    }

    /**
     * Turns the intent's data URI into a string and hands it to LinkManager.treatDeepLink; an
     * intent without data or with an empty link does nothing. mLinkManager exists only after
     * onCreate has run.
     */
    protected void handleDeepLink(@NonNull Intent intent) {
        if (intent != null && mLinkManager != null) {
            // Let's handle deep link process
            String link = null;
            final Uri data = intent.getData();
            if (data != null) {
                link = data.toString();
            }
            if (!TextUtils.isEmpty(link)) {
                mLinkManager.treatDeepLink(link);
            }
        }
    }

    protected void runSetupViewHandler() {
        // Default delay of 450 milliseconds before setupView() runs.
        runSetupViewHandler(450);
    }

    protected void runSetupViewHandler(int delay) {
        // Each call queues another run of the same runnable, so two calls run setupView() twice;
        // onDestroy's removeCallbacks removes all queued runs.
        mLoadingHandler.postDelayed(mInitRunnable, delay);
    }

    /**
     * Subclasses may return their own listener; the default forwards to the protected billing
     * hooks. The field is set when the instance is built, so it is non-null by the time onCreate
     * uses it.
     */
    protected BillingManager.BillingProcessListener getBillingProcessListener() {
        return mBillingProcessListener;
    }

    public boolean isActivityInFront() {
        return mIsActivityInFront;
    }

    public void setCurrentDialogFragment(AppCompatDialogFragment dialogFragment) {
        // Replaces the tracked dialog without dismissing the previous one; only the new one can
        // then be closed by destroyCurrentDialog.
        mCurrentDialogFragment = new WeakReference<>(dialogFragment);
    }

    protected WebServicesModule getWebServicesModule() {
        // Every REST call and request cancellation in this class goes through this module from the
        // application data holder.
        return MyApplication.getInstance().getDataHolder().getWebServicesModule();
    }

    protected void destroyCurrentDialog() {
        // The flag is set and then cleared again by the call below before this method returns.
        mDestroyCurrentDialog = true;
        destroyCurrentDialog(false);
    }

    /**
     * Dismisses the tracked dialog only when the activity is in front and the dialog is still
     * referenced and added; the two pending flags are reset in every case.
     */
    private void destroyCurrentDialog(boolean force) {
        if (mIsActivityInFront && mCurrentDialogFragment != null) {
            if (mCurrentDialogFragment.get() != null && mCurrentDialogFragment.get().isAdded()) {
                if (dismissCurrentDialogFragment()) {
                    // dismissAllowingStateLoss does not throw if state has already been saved;
                    // clear() then drops the referent so later checks see no dialog.
                    mCurrentDialogFragment.get().dismissAllowingStateLoss();
                    mCurrentDialogFragment.clear();
                }
            }
        }
        // Resetting both flags cancels a waiting popup that was deferred to onResume.
        mDestroyCurrentDialog = false;
        mShowWaitingPopupAfterOnResume = false;
    }

    protected boolean isCurrentDialogVisible() {
        // True only when a dialog is referenced, still reachable and visible; false after clear()
        // or garbage collection.
        return mCurrentDialogFragment != null && mCurrentDialogFragment.get() != null && mCurrentDialogFragment.get().isVisible();
    }

    private boolean dismissCurrentDialogFragment() {
        // Returns true, so the check in destroyCurrentDialog(boolean) always lets the dismissal go
        // ahead.
        return true;
    }

    /**
     * Cancel the pending GET request if any.
     */
    protected void cancelPendingGetRequest() {
        // Uses the request stored by subclasses in mNetworkPendingGetRequest; onDestroy calls it.
        cancelPendingGetRequest(mNetworkPendingGetRequest);
    }

    /**
     * Cancel the specified GET request.
     */
    protected void cancelPendingGetRequest(Object request) {
        // Nothing happens when the request is null or the REST core is missing.
        if (getWebServicesModule().provideRestCore() != null && request != null) {
            getWebServicesModule().provideRestCore().cancelPendingRequests(request);
        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags and writes them back.
     */
    public void setWindowFlag(final int bits, boolean on) {
        final Window win = getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // Example: flags 0b0101 with bits 0b0100 and on=false give 0b0001; with on=true they
            // stay 0b0101.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Event bus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeReaderEvent event) {
        // Codes arriving while the screen is in the background are ignored here, not stored.
        if (isActivityInFront()) {
            mLinkManager.treatCode(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BillingSetupFailed event) {
        if (isActivityInFront()) {
            // Shows a dialog titled with the error string and the event's message.
            showErrorMessage(getString(R.string.error), event.mMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LinkJob.GetContentResultEvent event) {
        // No foreground check, so every registered BaseActivity instance passes the result to its
        // own LinkManager.
        mLinkManager.treatResult(event, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseJob.CancelSubscriptionResultEvent event) {
        LOGD(TAG, "CancelSubscriptionResultEvent received");
        if (mIsActivityInFront) {
            String message;
            // Message choice: the success string, else the server's error message if it is
            // non-empty, else the generic failure string.
            if (event.mIsSuccessful) {
                message = getString(R.string.purchase_cancel_successful);
            } else {
                if (!TextUtils.isEmpty(event.mErrorMessage)) {
                    message = event.mErrorMessage;
                } else {
                    message = getString(R.string.purchase_cancel_failed);
                }
            }
            showTipMessage(message, Toast.LENGTH_LONG);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseJob.RenewSubscriptionResultEvent event) {
        LOGD(TAG, "RenewSubscriptionResultEvent received");
        if (mIsActivityInFront) {
            String message;
            if (event.mIsSuccessful) {
                message = getString(R.string.purchase_renew_successful);
            } else {
                if (!TextUtils.isEmpty(event.mErrorMessage)) {
                    message = event.mErrorMessage;
                } else {
                    message = getString(R.string.purchase_renew_failed);
                }
            }
            showTipMessage(message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Called when the user has finish to buy an item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseJob.PurchaseResultEvent event) {
        LOGD(TAG, "PurchaseResultEvent received:");
        // Matched by unique id and not by foreground state, so only the activity that started the
        // purchase reacts, even from the background.
        if (event.mUniqueId == mUniqueId) {
            // Hide loading!
            destroyCurrentDialog();
            // destroyCurrentDialog() runs first to close the waiting popup shown by
            // onPurchasesUpdatedSuccessful; it closes it only while the activity is in front.
            if (event.mIsSuccessful) {
                LOGD(TAG, "PurchaseResultEvent() successful SKU#" + event.mSkuId);
                // The purchase was successful
                onPurchaseSuccessful(event.mSkuId);
                // We need to consume the purchase
                if (markPurchasedItemAsConsumed()) {
                    // Consumption runs after onPurchaseSuccessful and only when
                    // markPurchasedItemAsConsumed() is true and billing was enabled; the purchase
                    // token identifies what Google Play should consume.
                    if (mBillingManager != null) {
                        mBillingManager.consumeAsync(event.mPurchaseToken);
                    }
                }
            } else {
                // On failure the event's error message is shown as a toast.
                LOGE(TAG, "PurchaseResultEvent() failed SKU#" + event.mSkuId);
                // The purchase failed, we needed to show a popup
                showTipMessage(event.mErrorMessage);
            }
        }
    }

    /**
     * Hook for subclasses to grant the bought SKU; it runs before any consumption.
     */
    protected void onPurchaseSuccessful(String skuId) {

    }

    /**
     * @return true if you want to mark purchased item as consumed as fast as possible.
     */
    protected boolean markPurchasedItemAsConsumed() {
        // Returning false leaves the purchase unconsumed; in Play Billing a consumed item can be
        // bought again.
        return true;
    }

    public void unlockFeature(String title, String content) {
        // The purchase dialog is tracked weakly as the current dialog, so destroyCurrentDialog can
        // close it; only the subscription button does something, opening the premium screen.
        mCurrentDialogFragment = new WeakReference<>(new PurchaseDialogFragment.Builder(this)
                .setTitle(title)
                .setDescription(content)
                .setType(PurchaseDialogFragment.Type.FEATURE, null, true)
                .setOnActionDialogSelectedListener(new PurchaseDialogFragment.OnActionDialogSelectedListener() {

                    @Override
                    public void onSubscriptionClick() {
                        UIUtils.startActivityBottomToTop(BaseActivity.this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM, PremiumFragment.createBundle(-1)));
                    }

                    @Override
                    public void onInAppClick() {
                    }

                    @Override
                    public void onCancelClick() {

                    }
                })
                .create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserAccountTypeEvent refreshUserAccountTypeEvent) {
        LOGD(TAG, "RefreshUserAccountTypeEvent received");
        // Shares showWelcomePremium with onResume, so an account type change seen in the
        // background is shown on the next resume through the data holder flag.
        showWelcomePremium();
    }

    private void showWelcomePremium() {
        if (mIsActivityInFront) {
            // Only a premium account triggers the welcome screen; the flag is cleared first so
            // onResume does not open it again.
            if (User.getLoggedUser().accountType == UserAccountType.PREMIUM) {
                MyApplication.getInstance().getDataHolder().setWelcomePremium(false);
                UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.PREMIUM_WELCOME, PremiumWelcomeFragment.createBundle(-1)));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob job) {
        LOGD(TAG, "SetUserEventJob received");
        if (mIsActivityInFront) {
            // A successful save is rebroadcast as RefreshUserEvent carrying the job's id, so other
            // screens reload the user.
            if (job.mIsSuccessful) {
                // Send event to the rest of the application to refresh User info
                EventBus.getDefault().post(new RefreshUserEvent(job.mUniqueId, User.getLoggedUser()));
            } else {
                showTipMessage(getString(R.string.setting_save_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.BlockUserEventJob job) {
        LOGD(TAG, "BlockUserEventJob received");
        if (mIsActivityInFront) {
            // The server's message wins; otherwise the failure or success string is picked from
            // mIsSuccessful.
            showTipMessage(!TextUtils.isEmpty(job.mErrorMessage) ? job.mErrorMessage : getString(!job.mIsSuccessful ? R.string.block_user_failed : R.string.block_user_success), Toast.LENGTH_LONG);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.UnblockUserEventJob job) {
        LOGD(TAG, "UnblockUserEventJob received");
        if (mIsActivityInFront) {
            showTipMessage(!TextUtils.isEmpty(job.mErrorMessage) ? job.mErrorMessage : getString(!job.mIsSuccessful ? R.string.unblock_user_failed : R.string.unblock_user_success), Toast.LENGTH_LONG);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareContentJob.ShareContentResultEvent event) {
        LOGD(TAG, "ShareContentResultEvent received");
        if (mIsActivityInFront) {
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.share_content_successful));
            } else {
                showTipMessage(getString(R.string.share_content_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.PostNewsFeedEvent event) {
        LOGD(TAG, "PostNewsFeedEvent received");
        if (mIsActivityInFront) {
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.news_feed_post_done));
            } else {
                showTipMessage(getString(R.string.news_feed_post_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.UpdateNewsFeedEvent event) {
        LOGD(TAG, "UpdateNewsFeedEvent received");
        // Shows nothing unless the event asks for a message; a failure with HTTP 404 stays silent
        // as well.
        if (mIsActivityInFront && event.mShowMessage) {
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.news_feed_update_post_done));
            } else if (event.mHttpCodeStatus != 404) {
                showTipMessage(getString(R.string.news_feed_update_post_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.UpdateNewsFeedCommentEvent event) {
        LOGD(TAG, "UpdateNewsFeedCommentEvent received");
        if (mIsActivityInFront) {
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.news_feed_update_comment_done));
            } else if (event.mHttpCodeStatus != 404) {
                showTipMessage(getString(R.string.news_feed_update_comment_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.CommentNewsFeedEvent event) {
        LOGD(TAG, "CommentNewsFeedEvent received");
        if (mIsActivityInFront) {
            if (!event.mIsSuccessful) {
                // Success is silent; a 404 shows the not-found string and any other failure the
                // generic comment error.
                showTipMessage(getString(event.mHttpCodeStatus == 404 ? R.string.news_feed_not_found : R.string.comment_newsfeed_failed));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.PostNewsFeedInProgressEvent event) {
        LOGD(TAG, "PostNewsFeedInProgressEvent received");
        if (mIsActivityInFront) {
            showTipMessage(getString(R.string.news_feed_post_in_progress));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DebugTraceEvent event) {
        LOGD(TAG, "DebugTraceEvent received");
        if (mIsActivityInFront) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.DEBUG_TRACE, DebugTraceFragment.createBundle(event.mMessage)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpgradeAppEvent event) {
        LOGD(TAG, "UpgradeAppEvent received");
        // All four must hold: in front, upgrade view enabled, no training in progress and no
        // mandatory upgrade already flagged, so once the mandatory flag is set later
        // UpgradeAppEvents are ignored.
        if (mIsActivityInFront && UIUtils.isUpgradeAppViewEnable() && !MyApplication.getInstance().getDataHolder().isTrainingInProgress() && !MyApplication.getInstance().getDataHolder().getMandatoryUpgradeApp()) {
            // The mandatory flag is stored before logging out, which blocks the handler on its
            // next call.
            if (event.mIsMandatory) {
                MyApplication.getInstance().getDataHolder().setMandatoryUpgradeApp(true);
                logoutFromUpgradeApp();
            } else {
                // The optional upgrade screen opens only if its presentation is not already
                // active, so repeated events do not stack it.
                if (!UpgradePresentationFragment.isActive()) {
                    UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.UPGRADE));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConflictSessionEvent event) {
        LOGD(TAG, "ConflictSessionEvent received");
        // Opens the conflict screen only if one is not already shown, passing the status and the
        // event's id.
        if (mIsActivityInFront && !ConflictSessionFragment.isActive()) {
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.CONFLICT_SESSION, ConflictSessionFragment.createBundle(event.mStatusError, event.mUniqueId)));
        }
    }

    protected void logoutFromUpgradeApp() {
        ConnectUtils.logout(this, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubAthleteValidationEvent event) {
        LOGD(TAG, "ClubAthleteValidationEvent received");
        // getLoggedUser(false) is null-checked first, because the next condition reads fields of
        // the logged-in user.
        if (mIsActivityInFront && !ClubAthleteValidationFragment.isActive() && User.getLoggedUser(false) != null) {
            // Need to handle club activity only if experience is done
            if (User.getLoggedUser().iSetupDone && MyApplication.getInstance().getDataHolder().isAppOnNominalMode()) {
                UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUB_ATHLETE_VALIDATION));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PolicyValidationEvent event) {
        LOGD(TAG, "PolicyValidationEvent received");
        if (mIsActivityInFront && UIUtils.isPolicyValidationViewEnable()) {
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.POLICY_VALIDATION, PolicyValidationFragment.createBundle(event.mIsMandatory)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmailValidationEvent event) {
        LOGD(TAG, "EmailValidationEvent received");
        // The bypass flag overrides the enabled check, but GFit mode blocks the screen in all
        // cases.
        if (mIsActivityInFront && (UIUtils.isEmailValidationViewEnable() || event.mByPassEnabled) && !HelpUtils.isGFitMode()) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.EMAIL_VALIDATION, EmailValidationFragment.createBundle(event.mIsMandatory)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowBookingErrorEvent event) {
        LOGD(TAG, "ShowBookingErrorEvent received");
        // Opens the ERP validation screen for the event's club.
        if (mIsActivityInFront && UIUtils.isERPValidationViewEnable()) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.ERP_VALIDATION, ERPValidationFragment.createBundle(event.mClub)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmailActivatedEvent event) {
        LOGD(TAG, "EmailActivatedEvent received");
        if (mIsActivityInFront) {
            // The user's first name is formatted into the message.
            showTipMessage(getString(R.string.email_activated, User.getLoggedUser().firstname));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClubAthleteActivatedEvent event) {
        LOGD(TAG, "ClubAthleteActivatedEvent received");
        if (mIsActivityInFront) {
            showTipMessage(getString(R.string.club_athlete_activated, User.getLoggedUser().firstname));
        }
    }

    @Subscribe
    public void onEvent(LogoutEvent logoutEvent) {
        LOGD(TAG, "LogoutEvent received");
        if (mIsActivityInFront) {
            // Plain @Subscribe uses EventBus's default POSTING mode, so this runs on whatever
            // thread posted the event.
            ConnectUtils.logout(this, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionJob.LogoutEvent event) {
        LOGD(TAG, "LogoutJob.LogoutEvent received");
        // The screen in front runs the full logout; screens in the background finish themselves
        // when allowed.
        if (mIsActivityInFront) {
            // User logout, we need to relaunch the activity connection
            logout(event.mFromAutomaticLogout, event.mShowLogin);
        } else if (isFinishActivityFromLogoutEnable()) {
            // finishActivity() delegates to UIUtils.finishActivity.
            finishActivity();
        }
    }

    /**
     * Returning false keeps this screen open on logout; logout() then only cancels jobs.
     */
    protected boolean isFinishActivityFromLogoutEnable() {
        return true;
    }

    /**
     * Pending jobs are cancelled first; then, if allowed, the welcome screen starts with the
     * logout flags and this activity finishes.
     */
    protected void logout(boolean fromAutomaticLogout, boolean showLogin) {
        // Cancel all pending job
        BaseJob.cancelAllJobs();
        // User logout, we need to relaunch the activity connection
        if (isFinishActivityFromLogoutEnable()) {
            UIUtils.startActivityFade(this, WelcomeActivity.newInstance(fromAutomaticLogout, showLogin));
            finishActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingTimersService.InactivityTrainingEvent event) {
        LOGD(TAG, "InactivityTrainingEvent received");
        // Any current dialog is closed before the alert is built, even in the background, though
        // it is closed only while in front.
        destroyCurrentDialog();
        if (mIsActivityInFront) {
            // Builds the inactivity alert with the current training's name; it is tracked weakly
            // so later calls can close it.
            mCurrentDialogFragment = new WeakReference<>(new AlertDialogFragment.Builder(this)
                    .setContent(getString(R.string.training_in_progress_inactive, MyApplication.getInstance().getDataHolder().getCurrentTrainingName()))
                    .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                    .setPositiveButtonText(getString(R.string.resume))
                    .setNegativeButtonText(getString(R.string.leave))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onNegativeClick() {
                            // Leave queues a background job that force-cancels the current
                            // training, using the training id and user target id from the data
                            // holder.
                            MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.forceToCancelTraining(MyApplication.getInstance().getDataHolder().getCurrentTrainingId(), MyApplication.getInstance().getDataHolder().getCurrentTrainingUserTargetId()));
                        }

                        @Override
                        public void onPositiveClick() {
                            // Resume reopens the training runner and finishes this screen unless
                            // it is the MainActivity.
                            restartTrainingInProgress(true, -1);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    })
                    .create());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingNotFoundEvent event) {
        LOGD(TAG, "TrainingNotFoundEvent received #" + event.mTrainingId);
        if (mIsActivityInFront) {
            // A not-found event from a forced cancel stays silent; other not-found events show a
            // toast.
            if (!event.mForcedCancelTraining) {
                showTipMessage(getString(R.string.training_not_found));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowPushMessageEvent event) {
        LOGD(TAG, "ShowClubMessagePushEvent received");
        if (mIsActivityInFront) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PUSH_MESSAGE, PushMessageForm.createBundle(event.mClub, event.mMessage, event.mImage, event.mUrl, event.mUrlTitle, event.mDateTime, event.mNotificationId)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateClubLiveEvent event) {
        LOGD(TAG, "ShowClubLiveUpdateEvent received");
        if (mIsActivityInFront) {
            // The club update's date value is wrapped in a Joda DateTime before going to the push
            // message screen.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PUSH_MESSAGE, PushMessageForm.createBundle(event.mClub, event.mMessage, event.mImage, new DateTime(event.mDateTime), event.mNotificationId)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateCoachLiveEvent event) {
        LOGD(TAG, "ShowCoachLiveUpdateEvent received");
        if (mIsActivityInFront) {
            // Same screen as the club update, built from the coach user instead of a club.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PUSH_MESSAGE, PushMessageForm.createBundle(event.mUser, event.mMessage, event.mImage, new DateTime(event.mDateTime), event.mNotificationId)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowBadgeEvent event) {
        LOGD(TAG, "ShowBadgeEvent received");
        // When the activity is not in front, showNewBadge ignores the badge and does not store it;
        // only a badge already in the data holder is shown on resume.
        showNewBadge(event.mBadge);
    }

    private void showNewBadge(Badge badge) {
        if (mIsActivityInFront && badge != null) {
            // The stored badge is cleared before the screen opens, so onResume does not show it
            // again.
            MyApplication.getInstance().getDataHolder().setBadge(null);
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BADGE_DETAILS, BadgeFragment.createBundle(true, badge)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowRewardEvent event) {
        LOGD(TAG, "ShowRewardEvent received");
        if (mIsActivityInFront) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.REWARD_DETAILS, RewardFragment.createBundle(event.mReward, -1)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowEndOfProgramEvent event) {
        LOGD(TAG, "ShowEndOfProgramEvent received");
        showEndOfProgram(event.mEndOfProgram);
    }

    private void showEndOfProgram(EndOfProgram endOfProgram) {
        if (mIsActivityInFront && endOfProgram != null) {
            // The stored result is cleared before the screen opens, so onResume does not show it
            // again.
            MyApplication.getInstance().getDataHolder().setEndOfProgram(null);
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM_RESUME, ProgramResumeFragment.createBundle(endOfProgram.title, endOfProgram.description, -1)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.AddFoodIntoDiaryEvent event) {
        LOGD(TAG, "AddFoodIntoDiaryEvent received:");
        if (mIsActivityInFront) {
            // The meal type's text is lower-cased into the success message; for example a type
            // that prints as LUNCH appears as lunch.
            showTipMessage(event.mIsSuccessful ? getString(R.string.add_food_into_diary_success, event.mMealType.toString().toLowerCase()) : getString(R.string.add_food_into_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.AddRecipeIntoDiaryEvent event) {
        LOGD(TAG, "AddRecipeIntoDiaryEvent received:");
        if (mIsActivityInFront) {
            showTipMessage(event.mIsSuccessful ? getString(R.string.add_recipe_into_diary_success, event.mMealType.toString().toLowerCase()) : getString(R.string.add_recipe_into_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.UpdateFoodIntoDiaryEvent event) {
        LOGD(TAG, "UpdateFoodIntoDiaryEvent received:");
        if (mIsActivityInFront && !event.mIsSuccessful) {
            showTipMessage(getString(R.string.update_food_from_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.UpdateRecipeIntoDiaryEvent event) {
        LOGD(TAG, "UpdateRecipeIntoDiaryEvent received:");
        if (mIsActivityInFront && !event.mIsSuccessful) {
            showTipMessage(getString(R.string.update_recipe_from_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.ReplaceFoodIntoDiaryEvent event) {
        LOGD(TAG, "ReplaceFoodIntoDiaryEvent received:");
        if (mIsActivityInFront && !event.mIsSuccessful) {
            showTipMessage(getString(R.string.replace_food_into_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.DeleteFoodIntoDiaryEvent event) {
        LOGD(TAG, "DeleteFoodIntoDiaryEvent received:");
        if (mIsActivityInFront && !event.mIsSuccessful) {
            showTipMessage(getString(R.string.delete_food_from_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecipeJob.DeleteRecipeIntoDiaryEvent event) {
        LOGD(TAG, "DeleteRecipeIntoDiaryEvent received:");
        if (mIsActivityInFront && !event.mIsSuccessful) {
            showTipMessage(getString(R.string.delete_recipe_from_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.AddMealIntoDiaryEvent event) {
        LOGD(TAG, "AddMealIntoDiaryEvent received:");
        if (mIsActivityInFront) {
            showTipMessage(event.mIsSuccessful ? getString(R.string.add_meal_into_diary_success, event.mMealType.toString().toLowerCase()) : getString(R.string.add_meal_into_diary_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.DeleteFoodEvent event) {
        LOGD(TAG, "DeleteFoodEvent received:");
        if (mIsActivityInFront) {
            if (!event.mIsSuccessful) {
                // A 422 status picks the already-used message; success posts CloseActivitiesEvent
                // so screens registered under FoodForm.NAME close.
                showTipMessage(getString(event.mHttpStatusCode == 422 ? R.string.food_to_delete_failed_already_used : R.string.food_to_delete_failed));
            } else {
                // We close the activity associated to the food
                EventBus.getDefault().post(new CloseActivitiesEvent(mUniqueId, new String[]{FoodForm.NAME}));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MealJob.DeleteMealEvent event) {
        LOGD(TAG, "DeleteMealEvent received:");
        if (mIsActivityInFront && !event.mIsSuccessful) {
            showTipMessage(getString(R.string.meal_to_delete_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserPhotoJob.PostUserAvatarEvent event) {
        if (mIsActivityInFront && event.mIsSuccessful) {
            // The avatar images from the upload replace the logged-in user's picture in memory
            // before they are saved.
            User.getLoggedUser().picture = event.mPicture.images;

            // The updated user is saved by a background job, and RefreshUserEvent then carries
            // this activity's id.
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserToDb(User.getLoggedUser()));

            // Send event to the rest of the application to refresh User info
            EventBus.getDefault().post(new RefreshUserEvent(mUniqueId, User.getLoggedUser()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteNewsFeedEvent event) {
        LOGD(TAG, "DeleteNewsFeedEvent received:");
        // Failures with HTTP 404 are silent; otherwise the server's message is preferred over the
        // generic delete error.
        if (mIsActivityInFront && !event.mSuccessful && event.mHttpCodeStatus != 404) {
            showTipMessage(!TextUtils.isEmpty(event.mFailedMessage) ? event.mFailedMessage : getString(R.string.news_feed_delete_post_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishLiveEvent event) {
        LOGD(TAG, "FinishLiveEvent received");
        // No foreground check, so every registered BaseActivity instance launches the resume
        // screen for this training.
        showTrainingResume(event.mTainingId, -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserBodyEvent event) {
        LOGD(TAG, "SetUserBodyEvent received:");
        if (mIsActivityInFront) {
            // Only successful saves that came from a device react: a sound if the audio setting is
            // on, then the measurements screen.
            if (event.mIsSuccessful && event.mFromDevice) {
                if (Settings.getSettings().audioSound) {
                    startPlayer(R.raw.synchronization_done);
                }

                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA_CATEGORIES, BodyDataCategoriesFragment.createBundle(User.getLoggedUser(), BodyDataCategoriesFragment.Category.MEASUREMENTS)));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckoutCartResultEvent event) {
        LOGD(TAG, "CheckoutCartResultEvent received:");
        if (mIsActivityInFront) {
            // The payment message is shown and this screen exits, whether payment succeeded or
            // failed.
            showTipMessage(getString(event.mSuccessful ? R.string.cart_payment_successful : R.string.cart_payment_failed));
            exit();
        }
    }

    private void startPlayer(int resourceSound) {
        // Any earlier sound is stopped and released first, so one MediaPlayer exists at a time.
        if (mMediaPlayer != null) {
            stopPlayer();
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, in which case
        // nothing plays.
        mMediaPlayer = MediaPlayer.create(this, resourceSound);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        }
    }

    private void stopPlayer() {
        // stop() is called only while playing; release() and the null reset always follow, so
        // calling this again is harmless.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    protected boolean isPermissionPresentation() {
        return false;
    }

    /**
     * Called to close the {@link YoutubeDialogFragment}
     */
    protected boolean closeYoutubeDialogFragment() {
        // Returns true only when an open video fragment was closed, which makes onBackPressed
        // consume the press.
        if (mFragmentYoutubeContainer != null && isYoutubeContainerEnable()) {
            final YoutubeDialogFragment youtubeDialogFragment = (YoutubeDialogFragment) getFragment(YoutubeDialogFragment.TAG);
            if (youtubeDialogFragment != null && youtubeDialogFragment.isOpen()) {

                youtubeDialogFragment.exit(true);

                return true;
            }
        }
        return false;
    }

    protected boolean isYoutubeContainerEnable() {
        // Default false keeps onCreate from adding the video fragment and makes
        // closeYoutubeDialogFragment return false.
        return false;
    }

    protected boolean isBillingEnable() {
        // Default false means no BillingManager is built, so billing calls here do nothing.
        return false;
    }

    protected void setupStatusBarAppearance() {
        // Configurer la couleur de la barre de statut
        CompatUtils.setStatusBarColor(this, getStatusBarColor(), isStatusBarColorLight());
    }

    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.status_bar);
    }

    protected boolean isStatusBarColorLight() {
        // A light status bar, which draws dark icons, is used when the remote setup is not in dark
        // mode.
        return !RemoteSetup.getSetup().isDarkMode();
    }

    protected void switchToLandscape() {
    }

    protected void switchToPortrait() {
    }

    protected int getDropshadowBackground() {
        // -1 tells onCreate to leave the dropshadow's layout background unchanged.
        return -1;
    }

    protected void setDropshadowVisibility(boolean visible) {
        if (mDropshadowView != null) {
            // INVISIBLE hides the shadow but keeps its layout space, so content does not shift.
            mDropshadowView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sets the ActionBar subtitle.
     */
    public void setSubtitle(String subtitle) {
        // Also installs the toolbar if it was not looked up yet; nothing happens when the layout
        // has none.
        final Toolbar toolbar = getActionBarToolbar();
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Delegates to the framework unchanged.
        super.setTitle(title);
    }

    private AppCompatTextView getActionBarTitleTextView() {
        return getActionBarTextView("mTitleTextView");
    }

    private AppCompatTextView getActionBarSubtitleTextView() {
        return getActionBarTextView("mSubtitleTextView");
    }

    /**
     * @param textViewName name of the field in Toolbar class
     * @return TextView or subclass object, if the field is found and it's a TextView (subclass) object. NULL otherwise.
     */
    private AppCompatTextView getActionBarTextView(String textViewName) {
        final Toolbar toolbar = getActionBarToolbar();
        return getActionBarTextView(toolbar, textViewName);
    }

    /**
     * @param textViewName name of the field in Toolbar class
     * @return TextView or subclass object, if the field is found and it's a TextView (subclass) object. NULL otherwise.
     */
    private AppCompatTextView getActionBarTextView(Toolbar toolbar, String textViewName) {
        // getDeclaredField searches only the runtime class itself, so for a Toolbar subclass
        // fields declared in Toolbar are not found; any failure, such as a missing field or a
        // wrong type in the cast, yields null.
        AppCompatTextView textView = null;

        try {
            if (toolbar != null) {
                // setAccessible is needed because the field is private to the Toolbar class.
                Field f = toolbar.getClass().getDeclaredField(textViewName);
                f.setAccessible(true);
                textView = (AppCompatTextView) f.get(toolbar);
            }
        } catch (Exception ignored) {
        }

        return textView;
    }

    /*
     * Integration of the ActionBar
     * in the activity
     */

    public Toolbar addBackActionToolbar(View.OnClickListener onClickListener) {
        // Uses the default up icon on R.id.toolbar_actionbar.
        return addBackActionToolbar(R.drawable.ic_up_tb, onClickListener);
    }

    public Toolbar addBackActionToolbar(int resIdArrowActionBar, View.OnClickListener onClickListener) {
        // Init the toolbar
        return addBackActionToolbar(R.id.toolbar_actionbar, resIdArrowActionBar, onClickListener, false);
    }

    /**
     * With forceInstantiation the cached toolbar is dropped and looked up again by id.
     */
    private Toolbar addBackActionToolbar(int resIdToolbar, int resIdArrowActionBar, View.OnClickListener onClickListener, boolean forceInstantiation) {
        // Init the toolbar
        return addBackActionToolbar(getActionBarToolbar(resIdToolbar, forceInstantiation), resIdArrowActionBar, onClickListener);
    }

    public Toolbar addBackActionToolbar(Toolbar toolbar, int resIdIconTb, View.OnClickListener onClickListener) {
        // A null toolbar makes this return null without changing the action bar.
        if (toolbar != null) {
            // Accessing the Action bar
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            // The icon is tinted with getToolbarIconColor(), so it follows dark mode.
            setNavigationActionToolbar(toolbar, resIdIconTb, getToolbarIconColor());
            // A null listener leaves whatever navigation click handler is already in place.
            if (onClickListener != null) {
                toolbar.setNavigationOnClickListener(onClickListener);
            }
        }
        return toolbar;
    }

    public void setNavigationActionToolbar(@DrawableRes final int resIdIconTb) {
        setNavigationActionToolbar(R.id.toolbar_actionbar, resIdIconTb);
    }

    private void setNavigationActionToolbar(int resIdToolbar, int resIdIconActionBar) {
        setNavigationActionToolbar(getActionBarToolbar(resIdToolbar, false), resIdIconActionBar, getToolbarIconColor());
    }

    public static void setNavigationActionToolbar(Toolbar toolbar, @DrawableRes int resIdIconActionBar, int resIdColor) {
        // Skips when there is no toolbar or the icon is -1; the color argument is a color resource
        // id resolved with the application context.
        if (toolbar != null && resIdIconActionBar != -1) {
            toolbar.setNavigationIcon(resIdIconActionBar);
            // getNavigationIcon() holds the drawable just set, so it can be tinted right away.
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(MyApplication.getInstance().getBaseContext(), resIdColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected int getToolbarIconColor() {
        // Picks the dark or light toolbar icon color from the remote dark-mode flag.
        return RemoteSetup.getSetup().isDarkMode() ? R.color.toolbar_icon_dark : R.color.toolbar_icon_light;
    }

    public void removeBackActionToolbar() {
        removeBackActionToolbar(getActionBarToolbar());
    }

    public void removeBackActionToolbar(Toolbar toolbar) {
        // Only hides the up affordance; the navigation icon and listener set earlier stay in
        // place.
        if (toolbar != null) {
            // Accessing the Action bar
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    protected Toolbar addBackActionToolbar(int resIdToolbar) {
        // The int here reaches addBackActionToolbar(int, listener) as the icon resource, so the
        // toolbar used is R.id.toolbar_actionbar and a navigation click calls exit().
        return addBackActionToolbar(resIdToolbar, view -> exit());
    }

    protected Toolbar addBackActionToolbar() {
        // Trace: ic_up_tb goes to addBackActionToolbar(int), then becomes the icon for
        // R.id.toolbar_actionbar with an exit() click listener.
        return addBackActionToolbar(R.drawable.ic_up_tb);
    }

    public void addBackPressedCallbacks(BackPressedCallback callback) {
        // We add the back pressed callback
        boolean alreadyPresent = false;

        // Duplicates are detected by identity, so registering the same callback twice keeps one
        // entry.
        for (WeakReference<BackPressedCallback> backPressedWeakReference : mBackPressedCallbacks) {
            if (backPressedWeakReference.get() == callback) {
                alreadyPresent = true;
                break;
            }
        }

        if (!alreadyPresent) {
            // Entries whose callback has been garbage-collected stay in the list; iteration skips
            // them.
            mBackPressedCallbacks.add(new WeakReference<>(callback));
        }
    }

    protected void onBackPressed(boolean isOverlay) {
        // Call back to the fragment
        if (!closeYoutubeDialogFragment()) {
            // Once any callback has been registered, the default back behavior no longer runs,
            // even if every referenced callback is gone.
            if (!mBackPressedCallbacks.isEmpty()) {
                // Every live callback is called in registration order; none can stop the rest.
                for (WeakReference<BackPressedCallback> backPressedWeakReference : mBackPressedCallbacks) {
                    if (backPressedWeakReference.get() != null) {
                        backPressedWeakReference.get().onBackPressed(isOverlay);
                    }
                }
            } else {
                // Default back behavior runs only when no callback has ever been registered and no
                // video fragment was closed.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    protected void exitApplication() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity.
        finishAffinity();
    }

    public void exit() {
        // The flag is set before finishing, so code run during finishing can read it.
        this.mExitDone = true;
        finishActivity();
    }

    protected void finishActivity() {
        UIUtils.finishActivity(this);
    }

    protected void showErrorMessage(String error) {
        showErrorMessage(null, error);
    }

    private void showErrorMessage(String title, String error) {
        // An empty title falls back to the oups string; the dialog is tracked weakly as the
        // current dialog.
        final AppCompatDialogFragment dialogFragment = new AlertDialogFragment.Builder(this).setContent(error)
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.oups) : title)
                .setPositiveButtonText(getString(R.string.ok)).create();
        mCurrentDialogFragment = new WeakReference<>(dialogFragment);
    }

    public void showTipMessage(GenericException exception, String defaultMessage) {
        // Uses the exception's message when it is non-empty, else the default text, shown for a
        // short duration.
        showTipMessage(exception != null && !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : defaultMessage, Toast.LENGTH_SHORT);
    }

    public void showTipMessage(String message, String defaultMessage) {
        showTipMessage(TextUtils.isEmpty(message) ? defaultMessage : message, Toast.LENGTH_SHORT);
    }

    public void showTipMessage(String message) {
        showTipMessage(message, Toast.LENGTH_SHORT);
    }

    public void showTipMessage(String message, int duration) {
        ToastWrapper.showToast(this, message, duration);
    }

    private Toolbar getActionBarToolbar(int resIdToolbar, boolean forceInstantiation) {
        // Forcing drops the cache so the lookup below runs again.
        if (forceInstantiation) {
            mActionBarToolbar = null;
        }
        // Once a toolbar is cached, later calls return it even when a different resource id is
        // passed, unless instantiation is forced.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = findViewById(resIdToolbar);
            if (mActionBarToolbar != null) {
                // Installed as support action bar only when found, so getSupportActionBar stays as
                // it was for layouts without this view.
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    public Toolbar getActionBarToolbar() {
        return getActionBarToolbar(R.id.toolbar_actionbar, false);
    }

    protected void hideToolbar(boolean forEnter) {
        // Hides at once without animation; the argument does not change the result.
        getActionBarToolbar().setVisibility(View.GONE);
    }

    protected void hideToolbar() {
        final Toolbar actionBarToolbar = getActionBarToolbar();
        // Slides up only from VISIBLE; a toolbar that is GONE or INVISIBLE is left as is.
        if (actionBarToolbar.getVisibility() == View.VISIBLE) {
            // Moves the toolbar up by its bottom coordinate; for a bottom at 168 pixels,
            // translationY becomes -168, fully off the top edge.
            ViewPropertyAnimator propertyAnimator = actionBarToolbar.animate()
                    .translationY(-actionBarToolbar.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // GONE is set only when the slide ends, so the toolbar keeps its space
                        // while it animates out.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actionBarToolbar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
            propertyAnimator.start();
        }
    }

    protected void showToolbar() {
        final Toolbar actionBarToolbar = getActionBarToolbar();
        if (actionBarToolbar.getVisibility() == View.GONE) {
            // Animates back to translationY 0 with deceleration, undoing the hide offset.
            ViewPropertyAnimator propertyAnimator = actionBarToolbar.animate()
                    .translationY(0.0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible at the start so the slide-in can be seen.
                            actionBarToolbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
            propertyAnimator.start();
        }
    }

    protected void toggleToolBarVisibility() {
        final Toolbar actionBarToolbar = getActionBarToolbar();
        // A running slide is cancelled first, then the current visibility decides whether to hide
        // or show.
        UIUtils.cancelAnimation(actionBarToolbar);
        if (actionBarToolbar.getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    protected void addFragment(Fragment fragment, String tag, Fragment fragmentToHide) {
        // Adds the new fragment to R.id.fragment_container and hides the given one in one
        // transaction recorded under the tag, so a back press pops it and shows the hidden
        // fragment again.
        if (fragmentToHide != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, tag)
                    .hide(fragmentToHide)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            addFragment(fragment, tag);
        }
    }

    protected void addFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, R.id.fragment_container);
    }

    protected void addFragment(Fragment fragment, String tag, boolean addToBackStack) {
        addFragment(fragment, tag, R.id.fragment_container, addToBackStack, false);
    }

    protected void addFragment(Fragment fragment, String tag, int enterAnim, int exitAnim) {
        addFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, 0, 0, true, false);
    }

    protected void addFragment(Fragment fragment, String tag, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        addFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, popEnterAnim, popExitAnim, true, false);
    }

    protected void addFragment(Fragment fragment, String tag, int enterAnim, int exitAnim, boolean addToBackStack) {
        addFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, 0, 0, addToBackStack, false);
    }

    protected void addFragment(Fragment fragment, String tag, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean addToBackStack) {
        addFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, popEnterAnim, popExitAnim, addToBackStack, false);
    }

    /**
     * Public entry for any container id: no animations and added to the back stack.
     */
    public void addFragment(Fragment fragment, String tag, int viewId) {
        addFragment(fragment, tag, viewId, 0, 0, 0, 0, true, false);
    }

    private void addFragment(Fragment fragment, String tag, int viewId, boolean addToBackStack, boolean hide) {
        addFragment(fragment, tag, viewId, 0, 0, 0, 0, addToBackStack, hide);
    }

    private void addFragment(Fragment fragment, String tag, int viewId, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean addToBackStack, boolean hide) {
        // Animation ids of 0 mean no animation; the fragment is added under the tag so getFragment
        // can find it later.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                .add(viewId, fragment, tag);
        // Back stack entries get no name, so they can only be popped in order, not by tag.
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.disallowAddToBackStack();
        }

        // The fragment is added hidden when asked, for example so swapeFragments can show it
        // later.
        if (hide) {
            fragmentTransaction.hide(fragment);
        }

        // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a commit can
        // be lost if the activity is then restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void replaceFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag, R.id.fragment_container);
    }

    protected void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        replaceFragment(fragment, tag, R.id.fragment_container, addToBackStack);
    }

    protected void replaceFragment(Fragment fragment, String tag, int enterAnim, int exitAnim) {
        replaceFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, 0, 0, true);
    }

    protected void replaceFragment(Fragment fragment, String tag, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        replaceFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, popEnterAnim, popExitAnim, true);
    }

    protected void replaceFragment(Fragment fragment, String tag, int enterAnim, int exitAnim, boolean addToBackStack) {
        replaceFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, 0, 0, addToBackStack);
    }

    protected void replaceFragment(Fragment fragment, String tag, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean addToBackStack) {
        replaceFragment(fragment, tag, R.id.fragment_container, enterAnim, exitAnim, popEnterAnim, popExitAnim, addToBackStack);
    }

    private void replaceFragment(Fragment fragment, String tag, int viewId) {
        replaceFragment(fragment, tag, viewId, 0, 0, 0, 0, true);
    }

    private void replaceFragment(Fragment fragment, String tag, int viewId, boolean addToBackStack) {
        replaceFragment(fragment, tag, viewId, 0, 0, 0, 0, addToBackStack);
    }

    private void replaceFragment(Fragment fragment, String tag, int viewId, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean addToBackStack) {
        // Both branches replace the container's fragments; only the back stack handling differs,
        // with an unnamed entry or none.
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                    .replace(viewId, fragment, tag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                    .replace(viewId, fragment, tag)
                    .disallowAddToBackStack()
                    .commitAllowingStateLoss();
        }
    }

    private void showFragment(Fragment fragment) {
        showFragment(fragment, 0, 0, 0, 0);
    }

    private void showFragment(Fragment fragment, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                .show(fragment)
                .commitAllowingStateLoss();
    }

    private void hideFragment(Fragment fragment) {
        hideFragment(fragment, 0, 0, 0, 0);
    }

    private void hideFragment(Fragment fragment, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                .hide(fragment)
                .commitAllowingStateLoss();
    }

    protected void swapeFragments(Fragment fragmentToShow, Fragment fragmentToHide) {
        // The show runs before the hide, each in its own transaction.
        if (fragmentToShow != null) {
            showFragment(fragmentToShow);
        }
        if (fragmentToHide != null) {
            // When both are the same fragment it is shown and not hidden again.
            if (fragmentToShow != fragmentToHide) {
                hideFragment(fragmentToHide);
            }
        }
    }

    protected boolean removeFragment(String tag) {
        return removeFragment(tag, true);
    }

    /**
     * Removes every fragment whose tag matches, and by default pops the back stack once per match.
     */
    private boolean removeFragment(String tag, boolean popBackStack) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        boolean fragmentDetected = false;

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            final int len = fragments.size();
            // Walks the fragment manager's current fragment list.
            for (int i = 0; i < len; i++) {
                final Fragment fragment = fragments.get(i);
                // A tag match is checked for each fragment; two fragments tagged "x" give two
                // removals and two pops.
                if (fragment != null && fragment.getTag() != null && fragment.getTag().equals(tag)) {
                    fragmentDetected = true;
                    // First we remove the fragment
                    LOGD(TAG, "Remove fragment " + tag);
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    // popBackStack only queues the pop; executePendingTransactions below carries
                    // out the queued removals and pops before returning.
                    if (popBackStack) {
                        fragmentManager.popBackStack();
                    }
                }
            }
        }

        if (fragmentDetected) {
            // Forced only when something was removed, so a tag with no match leaves pending work
            // untouched.
            fragmentManager.executePendingTransactions();
        }
        return fragmentDetected;
    }

    protected int getBackStackFragmentCount() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.getBackStackEntryCount();
    }

    public Fragment getFragment(String tag) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(tag);
    }

    protected boolean isFragmentAvailable(String... tags) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns true at the first tag that is found; with no tags at all it returns false.
        for (String tag : tags) {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                return true;
            }
        }
        return false;
    }

    public void clearAllMenu() {
        // Clears the toolbar menu items and looks the toolbar up through getActionBarToolbar().
        if (getActionBarToolbar().getMenu() != null) {
            getActionBarToolbar().getMenu().clear();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes that the activity handles itself; the
        // orientation hooks follow.
        applyCurrentOrientation(newConfig.orientation);
    }

    private void checkScreenOrientationChanged() {
        // Reads the current orientation from resources and compares it with the last one applied.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation != mLastScreenOrientation) {
            applyCurrentOrientation(orientation);
        }
    }

    protected void applyCurrentOrientation() {
        // Runs on the main thread and reads the orientation 50 milliseconds later, then applies
        // it.
        runOnUiThread(() -> new Handler().postDelayed(() -> applyCurrentOrientation(getResources().getConfiguration().orientation), 50));
    }

    private void applyCurrentOrientation(final int orientation) {
        // Recorded for any value, but only landscape and portrait call a hook.
        mLastScreenOrientation = orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchToPortrait();
        }
    }

    public void checkAccessLocationPerms() {
        checkAccessLocationPerms(true);
    }

    private void checkAccessLocationPerms(boolean showScreenPermsIfNeeded) {
        // When access is granted the treatment hook gets true; otherwise it gets false only if
        // showScreenPermsIfNeeded is set, and nothing is requested here.
        if (canAccessLocation()) {
            doAccessLocationTreatment(true);
        } else {
            if (showScreenPermsIfNeeded) {
                doAccessLocationTreatment(false);
            }
        }
    }

    @Subscribe
    public void onEvent(LocationPermissionEvent event) {
        LOGD(TAG, "LocationPermissionEvent received");
        // Plain @Subscribe runs on the posting thread; the id check keeps the answer with the
        // screen that asked.
        if (event.mUniqueId == mUniqueId) {
            doAccessLocationTreatment(event.mIsPermissionSuccess);
        }
    }

    @Subscribe
    public void onEvent(PermissionEvent event) {
        LOGD(TAG, "PermissionEvent received");
        if (event.mUniqueId == mUniqueId) {
            // Maps the target from the permission screen to the matching treatment hook; a target
            // without a case is ignored.
            switch (event.mTarget) {
                case LOCATION:
                    doAccessLocationTreatment(event.mIsPermissionSuccess);
                    break;
                case NOTIFICATIONS:
                    doAccessNotificationTreatment(event.mIsPermissionSuccess);
                    break;
                case STORAGE:
                    doAccessStorageTreatment(event.mIsPermissionSuccess);
                    break;
                case CAMERA:
                    doAccessCameraTreatment(event.mIsPermissionSuccess);
                    break;
                case RECOGNITION:
                    doAccessRecognitionTreatment(event.mIsPermissionSuccess);
                    break;
                case CONTACTS:
                    doAccessContactsTreatment(event.mIsPermissionSuccess);
                    break;
                case HEALTH:
                    doAccessHealthTreatment(event.mIsPermissionSuccess);
                    break;
                case BLUETOOTH:
                    doAccessBluetoothTreatment(event.mIsPermissionSuccess);
                    break;
            }
        }
    }

    protected void checkAccessCameraPerms() {
        checkAccessCameraPerms(true);
    }

    protected void checkAccessCameraPerms(boolean withStoragePermissions) {
        checkAccessCameraPerms(withStoragePermissions, false);
    }

    protected void checkAccessCameraPerms(boolean withStoragePermissions, boolean forceToShowOldSystemPopin) {
        // Granted when the camera is allowed and, if storage was asked for, storage too; for
        // example withStoragePermissions=false with the camera granted calls the hook with true
        // right away.
        if (canAccessCamera() && (!withStoragePermissions || canAccessStorage())) {
            doAccessCameraTreatment(true);
        } else {
            // By default the explanation screen opens with this id, and its answer comes back as a
            // PermissionEvent.
            if (!forceToShowOldSystemPopin) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.CAMERA)));
            } else {
                // The system request uses CAMERA_REQUEST_PERMS, and onRequestPermissionsResult
                // answers with canAccessCamera() only.
                requestPermissions(withStoragePermissions ? CAMERA_PERMS_WITH_STORAGE : CAMERA_PERMS, CAMERA_REQUEST_PERMS);
            }
        }
    }

    public void checkAccessContactsPerms() {
        checkAccessContactsPerms(false);
    }

    public void checkAccessContactsPerms(boolean forceToShowOldSystemPopin) {
        // Granted calls the hook with true; otherwise either the explanation screen or the system
        // request for CONTACTS_PERMS.
        if (canAccessContacts()) {
            doAccessContactsTreatment(true);
        } else {
            if (!forceToShowOldSystemPopin) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.CONTACTS)));
            } else {
                requestPermissions(CONTACTS_PERMS, CONTACTS_REQUEST_PERMS);
            }
        }
    }

    public void checkAccessNotificationPerms() {
        checkAccessNotificationPerms(false);
    }

    public void checkAccessNotificationPerms(boolean forceToShowOldSystemPopin) {
        // Same flow as contacts, using NOTIFICATION_PERMS and NOTIFICATION_REQUEST_PERMS.
        if (canAccessNotification()) {
            doAccessNotificationTreatment(true);
        } else {
            if (!forceToShowOldSystemPopin) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.NOTIFICATIONS)));
            } else {
                requestPermissions(NOTIFICATION_PERMS, NOTIFICATION_REQUEST_PERMS);
            }
        }
    }

    public void checkAccessStoragePerms() {
        checkAccessStoragePerms(false);
    }

    public void checkAccessStoragePerms(boolean forceToShowOldSystemPopin) {
        // Same flow, using STORAGE_PERMS and STORAGE_REQUEST_PERMS.
        if (canAccessStorage()) {
            doAccessStorageTreatment(true);
        } else {
            if (!forceToShowOldSystemPopin) {
                UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.PERMISSION, PermissionFragment.createBundle(mUniqueId, PermissionFragment.PermissionTarget.STORAGE)));
            } else {
                requestPermissions(STORAGE_PERMS, STORAGE_REQUEST_PERMS);
            }
        }
    }

    /**
     * Check permissions of location
     */
    public static boolean canAccessLocation() {
        // Both must be granted, so a user who grants only approximate location, which gives coarse
        // alone, gets false.
        boolean locationIsOK = canAccessPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && canAccessPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return locationIsOK;
    }

    /**
     * Access permission to Camera
     */
    public static boolean canAccessCamera() {
        boolean cameraIsOK = canAccessPermission(Manifest.permission.CAMERA);
        return cameraIsOK;
    }

    /**
     * Access to recognition permission
     */
    public static boolean canAccessRecognition() {
        // Returns false without checking any permission.
        return false;
    }

    /**
     * Access to bluetooth permission
     */
    public static boolean canAccessBluetooth() {
        boolean bluetoothIsOK;
        // Up to API 30 only the legacy pair is checked; from API 31 the three newer Bluetooth
        // permissions must also be granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            bluetoothIsOK = canAccessPermission(Manifest.permission.BLUETOOTH) && canAccessPermission(Manifest.permission.BLUETOOTH_ADMIN);
        } else {
            bluetoothIsOK = canAccessPermission(Manifest.permission.BLUETOOTH) && canAccessPermission(Manifest.permission.BLUETOOTH_ADVERTISE) && canAccessPermission(Manifest.permission.BLUETOOTH_ADMIN) && canAccessPermission(Manifest.permission.BLUETOOTH_CONNECT) && canAccessPermission(Manifest.permission.BLUETOOTH_SCAN);
        }
        return bluetoothIsOK;
    }

    /**
     * Access to contacts permission
     */
    public static boolean canAccessContacts() {
        boolean contactsIsOK = canAccessPermission(Manifest.permission.READ_CONTACTS);
        return contactsIsOK;
    }

    /**
     * Access to post notifications permission
     */
    public static boolean canAccessNotification() {
        boolean notificationIsOK = canAccessPermission(Manifest.permission.POST_NOTIFICATIONS);
        return notificationIsOK;
    }

    /**
     * Access to read external storage permission
     */
    public static boolean canAccessStorage() {
        // Below API 33 READ_EXTERNAL_STORAGE is checked; from API 33 READ_MEDIA_IMAGES is checked
        // instead.
        boolean storageIsOK = canAccessPermission(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES);
        return storageIsOK;
    }

    /**
     * Access to health permission
     */
    public static boolean canAccessHealth(Context context) {
        boolean healthIsOK;
        // Below API 34 the flags kept by HealthConnect decide, and any one set flag is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            healthIsOK = HealthConnect.sHealthConnectGrantedReadHeightPermission ||
                    HealthConnect.sHealthConnectGrantedReadWeightPermission ||
                    HealthConnect.sHealthConnectGrantedReadTotalCaloriesBurnedPermission ||
                    HealthConnect.sHealthConnectGrantedReadExercisePermission ||
                    HealthConnect.sHealthConnectGrantedReadSleepPermission ||
                    HealthConnect.sHealthConnectGrantedReadStepsPermission;
        } else {
            // From API 34 the platform is asked, and any one of the ten read or write permissions
            // being granted makes the result true.
            healthIsOK = canAccessPermission("android.permission.health.READ_WEIGHT")
                    || canAccessPermission("android.permission.health.WRITE_WEIGHT")
                    || canAccessPermission("android.permission.health.READ_HEIGHT")
                    || canAccessPermission("android.permission.health.WRITE_HEIGHT")
                    || canAccessPermission("android.permission.health.READ_TOTAL_CALORIES_BURNED")
                    || canAccessPermission("android.permission.health.WRITE_TOTAL_CALORIES_BURNED")
                    || canAccessPermission("android.permission.health.READ_SLEEP")
                    || canAccessPermission("android.permission.health.READ_EXERCISE")
                    || canAccessPermission("android.permission.health.WRITE_EXERCISE")
                    || canAccessPermission("android.permission.health.READ_STEPS");
        }
        return healthIsOK;
    }

    public static void revokeAccessHealth() {
        // Only the six read permissions are passed; revokeSelfPermissionOnKill applies the
        // revocation once the app process is killed.
        revokeAccessPermission("android.permission.health.READ_WEIGHT");
        revokeAccessPermission("android.permission.health.READ_HEIGHT");
        revokeAccessPermission("android.permission.health.READ_TOTAL_CALORIES_BURNED");
        revokeAccessPermission("android.permission.health.READ_SLEEP");
        revokeAccessPermission("android.permission.health.READ_EXERCISE");
        revokeAccessPermission("android.permission.health.READ_STEPS");
    }

    /**
     * Check if we have permission
     */
    public static boolean canAccessPermission(String permToAccess) {
        // Checked against the application context, which is why this static helper works without
        // an activity.
        boolean havePermission = ContextCompat.checkSelfPermission(MyApplication.getInstance(), permToAccess) == PackageManager.PERMISSION_GRANTED;
        return havePermission;
    }

    /**
     * Revoke permission
     */
    private static void revokeAccessPermission(String permToAccess) {
        try {
            // Only relevant for Android T and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // revokeSelfPermissionOnKill exists from API 33, hence the version check; any
                // exception is logged and swallowed.
                MyApplication.getInstance().revokeSelfPermissionOnKill(permToAccess);
            }
        } catch (Exception e) {
            // We catch all Exceptions to avoid error
            LOGE(TAG, "revokeAccessPermission failed.", e);
        }
    }

    private void doAccessLocationTreatment(boolean canAccessLocation) {
    }

    /**
     * Override to act on camera access; the argument is true when access is granted.
     */
    protected void doAccessCameraTreatment(boolean canAccessCamera) {
    }

    /**
     * Override to act on activity recognition access; reached only through a PermissionEvent with
     * the RECOGNITION target.
     */
    protected void doAccessRecognitionTreatment(boolean canAccessRecognition) {
    }

    /**
     * Override to act on Bluetooth access; reached only through a PermissionEvent with the
     * BLUETOOTH target.
     */
    protected void doAccessBluetoothTreatment(boolean canAccessBluetooth) {
    }

    private void doAccessContactsTreatment(boolean canAccessContacts) {
    }

    /**
     * Override to act on notification access; true when POST_NOTIFICATIONS is granted.
     */
    protected void doAccessNotificationTreatment(boolean canAccessNotification) {
    }

    private void doAccessStorageTreatment(boolean canAccessStorage) {
    }

    private void doAccessHealthTreatment(boolean canAccessHealth) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Recomputes access with the canAccess helpers rather than reading grantResults, so a
        // camera request that also asked for storage reports camera access only.
        try {
            LogUtils.LOGD("onRequestPermissionsResult", "onRequestPermissionsResult=" + requestCode);
            // Codes without a case, such as the recognition and health codes, call no hook; any
            // exception in a hook is logged and swallowed.
            switch (requestCode) {
                case LOCATION_REQUEST_PERMS:
                    doAccessLocationTreatment(canAccessLocation());
                    break;
                case CAMERA_REQUEST_PERMS:
                    doAccessCameraTreatment(canAccessCamera());
                    break;
                case CONTACTS_REQUEST_PERMS:
                    doAccessContactsTreatment(canAccessContacts());
                    break;
                case STORAGE_REQUEST_PERMS:
                    doAccessStorageTreatment(canAccessStorage());
                    break;
                case NOTIFICATION_REQUEST_PERMS:
                    doAccessNotificationTreatment(canAccessNotification());
                    break;
            }
        } catch (Exception e) {
            // We catch all Exceptions to avoid error
            LOGE(TAG, "onRequestPermissionsResult treatment failed.", e);
        }
        // The framework is called after the hooks, so fragments receive the result afterwards.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void restartTrainingInProgress(boolean finishCurrent, long timerInProgress) {
        // Closes this screen before starting the runner, except for MainActivity, which stays
        // underneath.
        if (finishCurrent) {
            // We only finish current activity for other activity than MainActivity
            if (!(this instanceof MainActivity)) {
                finishActivity();
            }
        }
        // The runner is started with the current training's id, name, start time and user target
        // id from the data holder.
        TrainingRunnerActivity.startTrainingRunner(this, MyApplication.getInstance().getDataHolder().getCurrentTrainingId(), MyApplication.getInstance().getDataHolder().getCurrentTrainingName(), MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), MyApplication.getInstance().getDataHolder().getCurrentTrainingUserTargetId());
    }

    protected void showWaitingPopup() {
        showWaitingPopup(false);
    }

    protected void showWaitingPopup(boolean force) {
        // We only show waiting popup if activity is in front, otherwise we show it at onResume()
        if (mIsActivityInFront || force) {
            mShowWaitingPopupAfterOnResume = false;
            // The new waiting dialog replaces the weak reference without dismissing an earlier
            // dialog.
            mCurrentDialogFragment = new WeakReference<>(new WaitingDialogFragment.Builder(this).create());
        } else {
            // onResume reads this flag and shows the popup then.
            mShowWaitingPopupAfterOnResume = true;
        }
    }

    protected void showBillingUserCanceledMessage() {

    }

    /**
     * Hook receiving the billing setup result and response code; empty here.
     */
    protected void onBillingClientSetupFinished(boolean BillingClientSetupFinished, int response) {

    }

    /**
     * Hook receiving SKU details from BillingManager; empty here.
     */
    protected void onGetSkuDetails(List<SkuDetails> skus) {

    }

    /**
     * Billing manager listener
     */
    private BillingManager.BillingProcessListener mBillingProcessListener = new BillingManager.BillingProcessListener() {

        @Override
        public void onBillingClientSetupFinished(boolean isOK, int billingResponse) {
            // Forwarded to the protected hook so subclasses can react without replacing the
            // listener.
            BaseActivity.this.onBillingClientSetupFinished(isOK, billingResponse);
        }

        @Override
        public void onPurchasesUpdatedSuccessful() {
            // Display loading
            showWaitingPopup();
        }

        @Override
        public void onPurchasesUpdatedFailed(int responseCode) {
            // Handle unsuccessful purchase responses
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                // Every failure code except USER_CANCELED shows the generic purchase error; a
                // cancellation goes to showBillingUserCanceledMessage(), which is empty unless
                // overridden.
                showTipMessage(getString(R.string.purchase_failed));
            } else {
                showBillingUserCanceledMessage();
            }
        }

        @Override
        public void onGetSkuDetails(List<SkuDetails> skus) {
            // Forwards SKU details to the overridable hook.
            BaseActivity.this.onGetSkuDetails(skus);
        }
    };
}
