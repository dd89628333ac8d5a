/*
 * Hosts the settings screens in one fragment container. Normally it shows a main preference list
 * and swaps sub-pages in over it; when the launching bundle names a Preference, it opens that
 * single sub-page directly instead. Fragments call back into this activity through
 * MainPreferenceFragment.OnSettingsListener. Each callback swaps a fragment, starts another
 * activity, or shows a confirmation dialog before queuing a background job for user, settings or
 * purchase changes. A copy of the settings taken in onCreate is the baseline: saveSettings sends
 * any difference from it, and the baseline is restored when offline or when the save job reports
 * failure. A static timestamp lets other code hold off settings refreshes for a short time after a
 * save starts.
 */
package com.nornetia.ui.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.AccountDeletionReason;
import com.nornetia.model.Settings;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.Subscription;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoSettings;
import com.nornetia.ui.author.user.network.BlockedUsersListFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.chat.Chat;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.MultiSelectionListDialogFragment;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericActivity.GenericType;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.nutrition.param.DietParamsActivity;
import com.nornetia.ui.premium.PremiumFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.ShareContentHelper;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.ConnectUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;
import static com.nornetia.util.NetworkUtils.isConnectivityAvailable;

/**
 * Implements the settings listener so that every sub-page fragment that gets
 * setSettingsListener(this) routes navigation and account actions back here.
 */
public class SettingsActivity extends BaseActivity implements MainPreferenceFragment.OnSettingsListener {

    private static final String TAG = makeLogTag(SettingsActivity.class);

    public static final String BUNDLE_KEY_FROM_SETTINGS = "from_settings";
    public static final String BUNDLE_KEY_SUBSCRIPTION = "subscription";
    private static final String BUNDLE_KEY_PREFERENCE = "preference";

    /**
     * Time window in milliseconds after a save starts during which
     * isGetSettingsOrDiaryParamsTreatmentEnable reports false.
     */
    private static final long DELAY_BETWEEN_TWO_SETTING_UPDATE_PROCESS = 3500; // 3,5 seconde
    /**
     * Static, so every instance and any other caller of the two static helpers below share one
     * value; 0 means no save pending, and the failure handler resets it to 0.
     */
    private static long sLastSaveSettingsDone = 0;  //Tentative d'update
    /**
     * Gates taps that launch activities or dialogs; an action runs only when isClickEnable()
     * returns true.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * Weakly held and only set when no default Preference was given, so it stays null in
     * single-page mode; every use checks both the reference and get() for null.
     */
    private WeakReference<MainPreferenceFragment> mMainPreferenceFragment;
    /**
     * Null means the full menu mode with the main list; non-null means the activity was opened
     * straight onto one sub-page, which changes back navigation, toolbar icons and when settings
     * are saved.
     */
    private Preference mDefaultPreference;
    /**
     * Baseline copy of the settings, compared in saveSettings and written back by restoreSettings;
     * replaced after a successful save event.
     */
    private Settings mInitialSettings;

    /**
     * Marks a save as just started, which opens the window that
     * isGetSettingsOrDiaryParamsTreatmentEnable checks.
     */
    public static void refreshLastSaveSettingsDone() {
        sLastSaveSettingsDone = DateTime.now().getMillis();
    }

    /**
     * True once more than 3500 ms have passed since the last save started. Example: a save stamped
     * at 10000 ms gives false at 12000 (2000 elapsed) and true at 14000 (4000 elapsed). After a
     * reset to 0 the difference is the current epoch time, so it is true at once.
     */
    public static boolean isGetSettingsOrDiaryParamsTreatmentEnable() {
        return (DateTime.now().getMillis() - sLastSaveSettingsDone) > DELAY_BETWEEN_TWO_SETTING_UPDATE_PROCESS;
    }

    public static Bundle createBundle() {
        return createBundle(null);
    }

    /**
     * Overload with no subscription; passing null opens the main list.
     */
    public static Bundle createBundle(final Preference fromDefault) {
        return createBundle(fromDefault, null);
    }

    /**
     * The Preference is stored by its ordinal and read back with Preference.fromInteger, and the
     * subscription travels as bytes made by ParcelableUtils.marshall. Null arguments leave their
     * keys out, so onCreate finds no key and uses its defaults.
     */
    public static Bundle createBundle(final Preference fromDefault, final Subscription subscription) {
        final Bundle bundle = new Bundle();

        if (fromDefault != null)
            bundle.putInt(BUNDLE_KEY_PREFERENCE, fromDefault.ordinal());

        if (subscription != null)
            bundle.putByteArray(BUNDLE_KEY_SUBSCRIPTION, ParcelableUtils.marshall(subscription));

        return bundle;
    }

    /**
     * Builds the explicit intent from the application context and copies the bundle made by
     * createBundle into its extras.
     */
    public static Intent newInstance(final Bundle bundle) {
        final Intent intent = new Intent(MyApplication.getInstance(), SettingsActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        Subscription subscription = null;
        // Extras can be absent, in which case both values stay null and the main list is shown.
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_KEY_PREFERENCE)) {
                // An ordinal outside the enum gives null from fromInteger, which falls through to
                // the main-list branch below.
                mDefaultPreference = Preference.fromInteger(bundle.getInt(BUNDLE_KEY_PREFERENCE));
            }
            if (bundle.containsKey(BUNDLE_KEY_SUBSCRIPTION)) {
                // Unmarshalled with Subscription.CREATOR; only used by the SUBSCRIPTION_INFO case.
                subscription = ParcelableUtils.unmarshall(bundle.getByteArray(BUNDLE_KEY_SUBSCRIPTION), Subscription.CREATOR);
            }
        }

        setTitle(getString(R.string.main_menu_item_settings));

        final FragmentManager fm = getFragmentManager();
        // Looks up a main fragment still attached to the fragment manager, for example after the
        // activity is recreated, so a second copy is not added on top.
        final Fragment fragment = fm.findFragmentByTag(MainPreferenceFragment.NAME);
        if (mDefaultPreference == null) {
            if (fragment instanceof MainPreferenceFragment)
                mMainPreferenceFragment = new WeakReference<>((MainPreferenceFragment) fragment);
            else {
                mMainPreferenceFragment = new WeakReference<>(MainPreferenceFragment.newInstance());
                // Added with addToBackStack, so the main list itself is back-stack entry 1;
                // onInternalBackPressed and backToChoiceSelection count entries relative to this.
                fm.beginTransaction().replace(R.id.fragment_container, mMainPreferenceFragment.get(), MainPreferenceFragment.NAME).addToBackStack(null).commitAllowingStateLoss();
            }

            // Runs for both the reused and the new fragment, since a recreated fragment would
            // otherwise keep a listener pointing at the destroyed activity.
            mMainPreferenceFragment.get().setSettingsListener(this);
        } else {
            // Single-page mode: the requested sub-page is shown with no main list beneath it, so
            // mMainPreferenceFragment stays null here.
            switch (mDefaultPreference) {
                case CLUB:
                    moveToClubSettings(true);
                    break;
                case USER_BODY_CONFIDENTIALITY:
                case TRAINING_CONFIDENTIALITY:
                case NUTRITION_CONFIDENTIALITY:
                    // All three confidentiality values open one fragment, which receives the value
                    // to know which section to show.
                    moveToConfidentialitySettings(mDefaultPreference);
                    break;
                case USER_PROFILE:
                    moveToUserProfileSettings(true);
                    break;
                case OPTIMIZATION:
                    moveToOptimizationSettings(true);
                    break;
                case SUBSCRIPTION_INFO:
                    // Receives the subscription unmarshalled above, which is null if the bundle
                    // carried none.
                    moveToSubscription(subscription);
                    break;
            }

        }
        // Takes a copy so that later edits to the live settings object do not also change the
        // baseline used by saveSettings.
        mInitialSettings = new Settings(Settings.getSettings());

        // The toolbar button goes through the same internal back handling as the system back key.
        addBackActionToolbar(v -> onBackPressed(true));
        setNavigationActionToolbar(R.drawable.ic_close_tb);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_generic;
    }

    @Override
    protected void finishActivity() {
        UIUtils.finishActivityTopToBottom(this);
    }

    /**
     * Result of the settings job queued in saveSettings, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetSettingEvent event) {
        if (event.mIsSuccessful) {
            LOGD(TAG, "Successful to SetSettingEventJob()");

            // On success the saved values become the new baseline, so a later saveSettings with no
            // further edits sends nothing.
            mInitialSettings = new Settings(event.mSettings);
        } else {
            LOGE(TAG, "Failed to SetSettingEventJob()");
            showTipMessage(getString(R.string.setting_save_failed));

            // Clears the pending-save window so other code may reload settings at once, then puts
            // the baseline back in storage and on screen.
            sLastSaveSettingsDone = 0;
            restoreSettings();
        }
    }

    /**
     * Returns true as soon as any one of the given tags matches an attached fragment; with no
     * tags, or none found, returns false.
     */
    @Override
    protected boolean isFragmentAvailable(final String... names) {
        final FragmentManager fm = getFragmentManager();
        for (final String name : names) {
            final Object object = fm.findFragmentByTag(name);
            if (object != null) {
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent event) {
        LOGD(TAG, "RefreshUserLoggedEvent received");

        destroyCurrentDialog();
        if (mMainPreferenceFragment != null && mMainPreferenceFragment.get() != null) {
            mMainPreferenceFragment.get().updateAccountIdentity(event.mUser);
        }
    }

    @Override
    protected void onBackPressed(boolean up) {
        onInternalBackPressed();
    }

    @Override
    public void onBackPressed() {
        onInternalBackPressed();
    }

    /**
     * In full menu mode with a sub-page above the main list (more than one entry), back returns to
     * the main list. Otherwise, with only the main list left or in single-page mode, the activity
     * exits.
     */
    private void onInternalBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 1 && mDefaultPreference == null) {
            backToChoiceSelection();
        } else {
            exit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LOGD(TAG, "RefreshUnitsEvent received:");
        super.exit();
    }

    /**
     * Only single-page mode saves here, because that mode never passes through
     * backToChoiceSelection, where full menu mode saves.
     */
    @Override
    public void exit() {
        if (mDefaultPreference != null)
            saveSettings();

        super.exit();
    }

    /**
     * Reads the name of the top back-stack entry and returns the fragment tagged with it; returns
     * null when the back stack is empty.
     */
    private BasePreferenceFragment getCurrentFragment() {
        final int nbEntry = getFragmentManager().getBackStackEntryCount() - 1;
        if (nbEntry >= 0) {
            final String name = getFragmentManager().getBackStackEntryAt(nbEntry).getName();
            return (BasePreferenceFragment) getFragmentManager().findFragmentByTag(name);
        }
        return null;
    }

    private void backToChoiceSelection() {
        if (mDefaultPreference == null) {
            // popBackStack only queues the pop, so the entry count read below still includes the
            // page being removed.
            getFragmentManager().popBackStack();

            setTitle(getString(R.string.main_menu_item_settings));
            // A count of 2 means the main list plus the page now being popped, so the user is
            // returning to the main list. Example: main (1) plus notifications (2): back pops,
            // count reads 2, the close icon returns and settings are saved. Deeper pages are not
            // saved here.
            if (getFragmentManager().getBackStackEntryCount() == 2) {
                setNavigationActionToolbar(R.drawable.ic_close_tb);
                saveSettings();
            }
        } else {
            exit();
        }
    }

    /**
     * Does nothing when the current settings equal the baseline. Otherwise it refreshes the main
     * list and, when online, stamps the save time and queues the settings job, which also receives
     * whether any scale changed. When offline it rolls back and shows an error.
     */
    private void saveSettings() {
        final Settings settings = Settings.getSettings();
        if (!settings.equals(mInitialSettings)) {
            refreshSettings(settings);

            if (isConnectivityAvailable()) {
                refreshLastSaveSettingsDone();

                // The job's result comes back as SetSettingEvent, handled above, which either
                // accepts the new baseline or restores the old one.
                MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setSettings(settings, mInitialSettings.isAtLeastOneScaleChanged(settings)));
            } else {
                restoreSettings();

                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    private void restoreSettings() {
        // Writes a fresh copy of the baseline through DaoSettings, so the stored object and
        // mInitialSettings are not the same instance.
        ReadWriteFileJob.writeFile(new DaoSettings(), new Settings(mInitialSettings));
        refreshSettings(mInitialSettings);
    }

    /**
     * Null-safe on both the weak reference and its target; in single-page mode this never updates
     * anything.
     */
    private void refreshSettings(final Settings settings) {
        if (mMainPreferenceFragment != null && mMainPreferenceFragment.get() != null) {
            mMainPreferenceFragment.get().refresh(settings);
        }
    }

    @Override
    public void saveUserProfileSettings(SetUserRequestParams setUserRequestParams) {
        setUser(setUserRequestParams);
    }

    /**
     * Queues the user save only when connectivity is available; the outcome arrives as
     * SetUserEventJob.
     */
    private void setUser(SetUserRequestParams setUserRequestParams) {
        if (isConnectivityAvailable()) {
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.saveUser(
                    mUniqueId,
                    setUserRequestParams
            ));
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserEventJob setUserEventJob) {
        LOGD(TAG, "SetUserEventJob received");

        // The base class handles the event first; this class then refreshes the account header
        // only on success.
        super.onEvent(setUserEventJob);

        if (setUserEventJob.mIsSuccessful) {
            if (mMainPreferenceFragment != null && mMainPreferenceFragment.get() != null) {
                // Uses User.getLoggedUser() rather than data from the event, so the header shows
                // whatever the logged user holds after the base handler ran.
                mMainPreferenceFragment.get().updateAccountIdentity(User.getLoggedUser());
            }
        }
    }

    @Override
    public void moveToSubscriptions() {
        if (mMultiClicksFilter.isClickEnable())
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.MY_SUBSCRIPTIONS_ITEMS, null, getString(R.string.my_subscriptions), null));
    }

    public void moveToCredits() {
        if (mMultiClicksFilter.isClickEnable())
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.MY_CREDITS_ITEMS, null, getString(R.string.my_credits), null));
    }

    @Override
    public void moveToAutomaticTracking() {
        if (mMultiClicksFilter.isClickEnable())
            UIUtils.startActivityFade(this, GenericActivity.newInstance(
                    GenericType.AUTOMATIC_TRACKING,
                    null,
                    getString(R.string.setting_tracking_title),
                    null
            ));
    }

    @Override
    public void moveToOrders() {
        if (mMultiClicksFilter.isClickEnable())
            UIUtils.startActivityFade(this, GenericActivity.newInstance(
                    GenericType.GENERIC_ITEMS,
                    GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("orders"), null),
                    getString(R.string.main_menu_item_orders),
                    null
            ));
    }

    /**
     * Shown through showSelection, so it joins the back stack like the other sub-pages; its
     * listener is set so its buttons reach renew, cancel and the store link.
     */
    @Override
    public void moveToSubscription(Subscription subscription) {
        final SubscriptionPreferenceFragment fragment = SubscriptionPreferenceFragment.newInstance(subscription);
        fragment.setSettingsListener(this);
        showSelection(fragment, SubscriptionPreferenceFragment.NAME);
    }

    @Override
    public void openGooglePlaySubscriptions(String productId) {
        // Builds the store subscription-management link from the product id and this app's package
        // name.
        HelpUtils.openUrl(this, "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + getPackageName());
    }

    @Override
    public void renewSubscription(String serverId, String productId) {
        if (isConnectivityAvailable()) {
            if (mMultiClicksFilter.isClickEnable()) {
                final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);

                // The dialog is kept weakly in mCurrentDialogFragment so destroyCurrentDialog can
                // dismiss it later.
                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.purchase_renew_confirmation, productId))
                        .setTitle(getString(R.string.purchase_renew_confirmation_title))
                        .setPositiveButtonText(getString(R.string.restore))
                        .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                        .setNegativeButtonText(getString(R.string.no))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                            @Override
                            public void onPositiveClick() {
                                // The waiting popup stays up until RenewSubscriptionResultEvent
                                // arrives and destroyCurrentDialog removes it.
                                showWaitingPopup();
                                MyApplication.getInstance().getJobManager().addJobInBackground(PurchaseJob.renewSubscription(mUniqueId, serverId));
                            }

                            @Override
                            public void onNegativeClick() {
                                // Do nothing
                            }

                            @Override
                            public void onCancelClick() {
                                // Do nothing
                            }
                        }).create());
            }
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Override
    public void cancelSubscription(String serverId, String title) {
        if (isConnectivityAvailable()) {
            if (mMultiClicksFilter.isClickEnable()) {
                final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);

                mCurrentDialogFragment = new WeakReference<>(builder
                        .setContent(getString(R.string.purchase_cancel_confirmation, title))
                        .setTitle(getString(R.string.purchase_cancel_confirmation_title))
                        .setPositiveButtonText(getString(R.string.resiliate))
                        .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                        .setNegativeButtonText(getString(R.string.keep))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                            @Override
                            public void onPositiveClick() {
                                showWaitingPopup();
                                MyApplication.getInstance().getJobManager().addJobInBackground(PurchaseJob.cancelSubscription(mUniqueId, serverId));
                            }

                            @Override
                            public void onNegativeClick() {
                                // Do nothing
                            }

                            @Override
                            public void onCancelClick() {
                                // Do nothing
                            }
                        }).create());
            }
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }


    @Override
    public void openUrl(String uri) {
        HelpUtils.openUrl(this, uri);
    }

    public void moveToPremiumSubscription() {
        if (mMultiClicksFilter.isClickEnable())
            UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericType.PREMIUM, PremiumFragment.createBundle(-1L)));
    }

    public void moveToPasswordSettings() {
        // With the value below, the first branch is taken and the password screen opens.
        if (mMultiClicksFilter.isClickEnable()) {
            final String email = "";
            if (TextUtils.isEmpty(email)) {
                UIUtils.startActivityFade(
                        this, GenericActivity.newInstance(
                                GenericActivity.GenericType.SETTINGS_PASSWORD,
                                EmailPasswordPreferenceFragment.createBundle(true),
                                getString(R.string.setting_account_password_title),
                                null
                        )
                );
            } else {
                HelpUtils.openUrl(this, "");
            }
        }
    }

    public void moveToEmailSettings() {
        // Opens the shared email/password fragment with false, where the password screen passes
        // true.
        if (mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(
                    this, GenericActivity.newInstance(
                            GenericActivity.GenericType.SETTINGS_EMAIL,
                            EmailPasswordPreferenceFragment.createBundle(false),
                            getString(R.string.setting_account_email_title),
                            null
                    )
            );
        }
    }

    @Override
    public void moveToUserProfileSettings(final boolean fromDefault) {
        // fromDefault is passed to the fragment, which is also given this activity as its listener
        // so profile saves reach saveUserProfileSettings.
        final ProfilePreferenceFragment f = ProfilePreferenceFragment.newInstance(fromDefault);
        f.setSettingsListener(this);
        showSelection(f, ProfilePreferenceFragment.NAME);
    }

    public void moveToUnitSystemSettings() {
        showSelection(UnitSystemPreferenceFragment.newInstance(), UnitSystemPreferenceFragment.NAME);
    }

    public void moveToBlockedUsersList() {
        if (mMultiClicksFilter.isClickEnable()) {
            // Reads User.getLoggedUser().id directly, so a logged user is expected to exist
            // whenever this runs.
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericType.BLOCKED_USERS, BlockedUsersListFragment.createBundle(User.getLoggedUser().id), getString(R.string.setting_security_blocked_users_title), null));
        }
    }

    @Override
    public void moveToDietDiarySettings() {
        if (mMultiClicksFilter.isClickEnable())
            UIUtils.startActivityFade(this, DietParamsActivity.newInstance(DietParamsActivity.createBundle(true)));
    }

    @Override
    public void moveToNotificationsSettings() {
        showSelection(NotificationsPreferenceFragment.newInstance(), NotificationsPreferenceFragment.NAME);
    }

    @Override
    public void moveToConfidentialitySettings(final Preference defaultPreference) {
        // The value given here is the one from the launching bundle in single-page mode, or
        // whatever the main list passes in full menu mode.
        showSelection(ConfidentialityPreferenceFragment.newInstance(defaultPreference), ConfidentialityPreferenceFragment.NAME);
    }

    @Override
    public void moveToClubSettings(final boolean updateChoices) {
        showSelection(ClubPreferenceFragment.newInstance(updateChoices), ClubPreferenceFragment.NAME);
    }


    @Override
    public void moveToAudioSettings() {
        showSelection(AudioPreferenceFragment.newInstance(), AudioPreferenceFragment.NAME);
    }

    @Override
    public void moveToPermissionsSettings() {
        final PermissionsPreferenceFragment fragment = PermissionsPreferenceFragment.newInstance();
        fragment.setSettingsListener(this);
        showSelection(fragment, PermissionsPreferenceFragment.NAME);
    }

    @Override
    public void setNotificationsPermissionEnabled(boolean enabled) {
        // Only turning the option on triggers the permission check; turning it off takes no action
        // here.
        if (enabled)
            checkAccessNotificationPerms();
    }

    @Override
    public void moveToOptimizationSettings(boolean fromDefault) {
        final OptimizationPreferenceFragment f = OptimizationPreferenceFragment.newInstance(fromDefault);
        f.setSettingsListener(this);
        showSelection(f, OptimizationPreferenceFragment.NAME);
    }

    @Override
    public void showToBlog() {
        HelpUtils.openBlog(this);
    }

    @Override
    public void contactUs() {
        ShareContentHelper.contactUs(this);
    }

    @Override
    public void showToTermsOfUse() {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openTermsOfUse(this);
        }
    }

    @Override
    public void showToLegal() {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openPrivacyPolicy(this);
        }
    }

    @Override
    public void showToCopyright() {
        if (mMultiClicksFilter.isClickEnable()) {
            HelpUtils.openCopyrights(this);
        }
    }

    @Override
    public void logout() {
        if (mMultiClicksFilter.isClickEnable()) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(MyApplication.getInstance().getDataHolder().isTrainingInProgress() ? R.string.setting_logout_confirmation_with_training_in_progress : R.string.setting_logout_confirmation))
                    .setPositiveButtonText(getString(R.string.setting_logout_title))
                    .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onPositiveClick() {
                            // Logs out of the account first, then the chat service; results of the
                            // chat logout are ignored.
                            ConnectUtils.logout(SettingsActivity.this, false);
                            Chat.logout(new Chat.CallbackListener() {
                                @Override
                                public void onSuccess() {
                                    //Nothing to do
                                }

                                @Override
                                public void onError(Exception e) {
                                    //Nothing to do
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick() {
                            // Do nothing
                        }

                        @Override
                        public void onCancelClick() {
                            // Do nothing
                        }
                    }).create());
        }
    }

    @Override
    public void cancel() {
        if (mMultiClicksFilter.isClickEnable()) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(getString(R.string.setting_cancel_confirmation))
                    .setPositiveButtonText(getString(R.string.setting_cancel_title))
                    .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                    .setNegativeButtonText(getString(R.string.no))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onPositiveClick() {
                            HelpUtils.openUrl(SettingsActivity.this, "https://cancellation.example/page");
                            ConnectUtils.logout(SettingsActivity.this, true, false, true);
                        }

                        @Override
                        public void onNegativeClick() {
                            // Do nothing
                        }

                        @Override
                        public void onCancelClick() {
                            // Do nothing
                        }
                    }).create());
        }
    }

    @Override
    public void deleteAccount() {
        if (mMultiClicksFilter.isClickEnable()) {
            final MultiSelectionListDialogFragment.Builder builder = new MultiSelectionListDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.learn_more))
                    .setItems(AccountDeletionReason.toStringArray(), AccountDeletionReason.getValues())
                    .setInfoMessage(getString(R.string.setting_delete_account_message))
                    .setOnActionDialogSelectedListener(new MultiSelectionListDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onChoiceSelected(int choice) {
                            // Do nothing
                        }

                        @Override
                        public void onChoicesSelected(int[] choices) {
                            // The selected indices are turned into one string by
                            // AccountDeletionReason.formatReasons and carried through to the
                            // delete request.
                            askDeleteAccountConfirmation(AccountDeletionReason.formatReasons(choices));
                        }

                        public void onCancelClick() {
                            // Do nothing
                        }

                        public void onClearClick() {
                            // Do nothing
                        }
                    }).create());
        }
    }

    /**
     * Second step: a plain confirmation whose positive button runs the actual deletion with the
     * reasons gathered before.
     */
    private void askDeleteAccountConfirmation(final String reasons) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        mCurrentDialogFragment = new WeakReference<>(builder
                .setContent(getString(R.string.setting_delete_account_confirmation))
                .setPositiveButtonText(getString(R.string.validate))
                .setPositiveButtonTextColor(ContextCompat.getColor(this, R.color.red))
                .setNegativeButtonText(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                    @Override
                    public void onPositiveClick() {
                        deleteAccount(reasons);
                    }

                    @Override
                    public void onNegativeClick() {
                        // Do nothing
                    }

                    @Override
                    public void onCancelClick() {
                        // Do nothing
                    }
                }).create());
    }

    private void deleteAccount(final String reasons) {
        // Dismisses the confirmation before anything else, so only the waiting popup remains
        // during the request.
        destroyCurrentDialog();

        if (isConnectivityAvailable()) {
            showWaitingPopup();

            final User user = User.getLoggedUser();
            // Test users skip the server call and are logged out locally with the success message.
            if (!user.isTest) {
                getWebServicesModule().provideRestApiUser().deleteUser(new RestApiUser.OnDeleteUserListener() {

                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        destroyCurrentDialog();

                        // Only ResultCode.ERROR counts as failure; any other result code is
                        // treated as success, which logs the user out.
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to deleteUser() #" + User.getLoggedUser().id);

                            showTipMessage(getString(R.string.setting_delete_account_failed));

                        } else {
                            LOGD(TAG, "Successful to deleteUser() #" + User.getLoggedUser().id);

                            showTipMessage(getString(R.string.setting_delete_account_successful));
                            ConnectUtils.logout(SettingsActivity.this, false, false, false);

                            // An extra page opens after deletion only when
                            // HelpUtils.isUjaiWhiteLabel() is true.
                            if (HelpUtils.isUjaiWhiteLabel()) {
                                HelpUtils.openUrl(SettingsActivity.this, "https://vendor.example");
                            }
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        // Network failures dismiss the waiting popup and show the same failure tip
                        // as a server error, leaving the user logged in.
                        destroyCurrentDialog();

                        LOGE(TAG, "Failed to deleteUser() #" + User.getLoggedUser().id + " " + e.toString(), e);
                        showTipMessage(getString(R.string.setting_delete_account_failed));
                    }
                }, reasons);
            } else {
                showTipMessage(getString(R.string.setting_delete_account_successful));
                ConnectUtils.logout(SettingsActivity.this, false, false, false);
            }
        } else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }


    /**
     * Each sub-page replaces the container content and is pushed on the back stack, so back
     * navigation pops it. commitAllowingStateLoss lets the commit run even after state was saved.
     */
    private void showSelection(PreferenceFragment preferenceFragment, String name) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, preferenceFragment, name).addToBackStack(null).commitAllowingStateLoss();

        // In single-page mode the close icon set in onCreate is kept, since back leaves the
        // activity there.
        if (mDefaultPreference == null) {
            setNavigationActionToolbar(R.drawable.ic_up_tb);
        }
    }

    @Override
    public void showMessageAlert(String message) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        mCurrentDialogFragment = new WeakReference<>(builder.
                setContent(message).
                setPositiveButtonText(getString(R.string.ok)).
                setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onCancelClick() {
                        // Do nothing
                    }

                    @Override
                    public void onNegativeClick() {
                        // Do nothing
                    }

                    @Override
                    public void onPositiveClick() {
                        // Do nothing
                    }
                }).create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetEmailEventJob event) {
        LOGD(TAG, "SetPasswordEventJob received");
        // Only success shows the server message. Tapping outside does not close this dialog, so
        // the user must press the button. Failures are not handled here.
        if (event.mIsSuccessful) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setContent(event.mResponse.message)
                    .setPositiveButtonText(getString(R.string.i_understood))
                    .setCanceledOnTouchOutside(false)
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onPositiveClick() {
                            // Do nothing
                        }

                        @Override
                        public void onNegativeClick() {
                            // Do nothing
                        }

                        @Override
                        public void onCancelClick() {
                            // Do nothing
                        }
                    }).create());
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseJob.CancelSubscriptionResultEvent event) {
        LOGD(TAG, "CancelSubscriptionResultEvent received");
        // Dismisses the waiting popup shown by cancelSubscription before the base class handles
        // the result.
        destroyCurrentDialog();
        super.onEvent(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseJob.RenewSubscriptionResultEvent event) {
        LOGD(TAG, "RenewSubscriptionResultEvent received");
        // Dismisses the waiting popup shown by renewSubscription before the base class handles the
        // result.
        destroyCurrentDialog();
        super.onEvent(event);
    }

    /**
     * Constants travel in bundles by ordinal, so reordering or inserting entries changes which
     * page an existing bundle opens.
     */
    public enum Preference {
        CLUB,
        USER_BODY_CONFIDENTIALITY,
        TRAINING_CONFIDENTIALITY,
        NUTRITION_CONFIDENTIALITY,
        USER_PROFILE,
        SUBSCRIPTION_INFO,
        OPTIMIZATION;

        /**
         * Linear search by ordinal. Example: 4 gives USER_PROFILE, while 9 or -1 match nothing and
         * give null, which onCreate treats as the main list.
         */
        static Preference fromInteger(final int x) {
            for (final Preference type : Preference.values()) {
                if (type.ordinal() == x) {
                    return type;
                }
            }
            return null;
        }
    }
}
