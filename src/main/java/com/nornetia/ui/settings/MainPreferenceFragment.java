package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Settings;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.Subscription;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.TextDialogFragment;
import com.nornetia.ui.event.ChangeAppModeEvent;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.PreferenceUtils;
import com.nornetia.util.connector.signup.ConnectUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class MainPreferenceFragment extends BasePreferenceFragment {

    /**
     * Click threshold for the version entry; the counter must go above it, so the 16th click
     * triggers the switch.
     */
    private static final int MAX_SWITCH_MODE = 15;
    private static final String TAG = LogUtils.makeLogTag(MainPreferenceFragment.class);
    public static final String NAME = "MainPreferenceFragment";

    private Preference mSeeCopyrightPreference;
    private Preference mContactUsPreference;
    private Preference mClubPreference;

    /**
     * Counts version clicks since the last switch; it is a plain field, so it starts again at zero
     * whenever a new fragment instance is created.
     */
    private int mNbClicksOnVersion;


    public static MainPreferenceFragment newInstance() {
        return new MainPreferenceFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * All setup runs in one try block: if findPreference returns null for any key, or a cast or a
     * lookup fails, the NullPointerException or ClassCastException lands in the catch, which logs
     * the user out. Any key used here must therefore exist in the layout at this point in the
     * sequence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.main_menu_item_settings));

        try {
            Settings settings = Settings.getSettings();

            mSeeCopyrightPreference = findPreference("pref_key_copyright");
            mContactUsPreference = findPreference("pref_key_contact_us");
            mClubPreference = findPreference("pref_key_club");

            // Each handler returns false, so the framework treats the click as not consumed and
            // its default handling still runs. The null checks cover both an unset listener field
            // and a reference whose target has been cleared.
            findPreference("pref_key_account_profile").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToUserProfileSettings(false);
                }
                return false;
            });

            findPreference("pref_key_email").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToEmailSettings();
                }
                return false;
            });

            // The listener is attached before the removal, so this order works whether or not the
            // flag is on; reversing it would make findPreference return null and send the user to
            // the catch block.
            if (!RemoteSetup.getSetup().getBooleanParam("SIGNUP_ENABLED")) {
                PreferenceUtils.removeItem(this, "pref_key_account", "pref_key_email");
            }

            findPreference("pref_key_password").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToPasswordSettings();
                }
                return false;
            });

            // Same flag as the email removal above; both entries live in the account group and go
            // together when signup is off.
            if (!RemoteSetup.getSetup().getBooleanParam("SIGNUP_ENABLED")) {
                PreferenceUtils.removeItem(this, "pref_key_account", "pref_key_password");
            }

            findPreference("pref_key_subscriptions").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToSubscriptions();
                }
                return false;
            });

            findPreference("pref_key_credits").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToCredits();
                }
                return false;
            });

            findPreference("pref_key_products").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToOrders();
                }
                return false;
            });

            // Drops the whole orders group, including the products entry wired just above, for
            // this white label.
            if (HelpUtils.isKiloCashWhiteLabel()) {
                PreferenceUtils.removeGroup(this, "pref_key_orders");
            }

            findPreference("pref_key_tracking").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToAutomaticTracking();
                }
                return false;
            });

            findPreference("pref_key_account_unit_system").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToUnitSystemSettings();
                }
                return false;
            });
            // Fills the unit summary once at creation; refresh later recomputes it from newer
            // Settings.
            updateUnitSystemSummary(settings);

            findPreference("pref_key_diet_diary").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToDietDiarySettings();
                }
                return false;
            });

            if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_DIET_ENABLED")) {
                PreferenceUtils.removeItem(this, "pref_key_preferences", "pref_key_diet_diary");
            }

            findPreference("pref_key_notifications").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToNotificationsSettings();
                }
                return false;
            });

            findPreference("pref_key_confidentiality").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    // Passes null as the target preference, so the confidentiality screen opens
                    // without a specific entry selected.
                    mOnSettingsListener.get().moveToConfidentialitySettings(null);
                }
                return false;
            });

            // The summary is changed before the removal check below, so it only stays visible when
            // community and privacy are both enabled but the diet diary is not.
            if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_DIARY_DIET_ENABLED")) {
                // Update confidentiality message
                findPreference("pref_key_confidentiality").setSummary(getString(R.string.setting_preferences_confidentiality_summary_without_diet));
            }

            // The entry is kept only when both the community flag and the privacy flag are true;
            // either one false removes it.
            if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_COMMUNITY_ENABLED")
                    || !RemoteSetup.getSetup().getBooleanParam("FEATURE_SETTINGS_PRIVACY_ENABLED")) {
                PreferenceUtils.removeItem(this, "pref_key_preferences", "pref_key_confidentiality");
            }

            findPreference("pref_key_club").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToClubSettings(false);
                }
                return false;
            });

            findPreference("pref_key_audio").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToAudioSettings();
                }
                return false;
            });

            findPreference("pref_key_optimization").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToOptimizationSettings(false);
                }
                return false;
            });

            findPreference("pref_key_permission").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToPermissionsSettings();
                }
                return false;
            });

            findPreference("pref_key_security_blocked_users").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().moveToBlockedUsersList();
                }
                return false;
            });

            // Without community features the whole security group, including blocked users, is
            // removed.
            if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_COMMUNITY_ENABLED")) {
                PreferenceUtils.removeGroup(this, "pref_key_security");
            }

            findPreference("pref_key_blog").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().showToBlog();
                }
                return false;
            });

            if (!HelpUtils.isBlogAvailable()) {
                PreferenceUtils.removeItem(this, "pref_key_about", "pref_key_blog");
            }

            findPreference("pref_key_contact_us").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().contactUs();
                }
                return false;
            });

            findPreference("pref_key_terms_use").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().showToTermsOfUse();
                }
                return false;
            });

            findPreference("pref_key_legal").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().showToLegal();
                }
                return false;
            });

            findPreference("pref_key_copyright").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().showToCopyright();
                }
                return false;
            });

            ((CustomPreference) findPreference("pref_key_logout")).setTitleColor(ContextCompat.getColor(getActivity(), R.color.red));
            // Colored entries are cast to CustomPreference; if the layout declares a different
            // type, the ClassCastException is caught below and triggers logout.
            findPreference("pref_key_logout").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().logout();
                }
                return false;
            });

            findPreference("pref_key_cancel").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().cancel();
                }
                return false;
            });

            ((CustomPreference) findPreference("pref_key_logout2")).setTitleColor(ContextCompat.getColor(getActivity(), R.color.red));
            // Second logout entry with the same action as the first; it survives only for one
            // white label, checked just below.
            findPreference("pref_key_logout2").setOnPreferenceClickListener(preference -> {
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().logout();
                }
                return false;
            });
            if (!HelpUtils.isAppartFitnessWhiteLabel()) {
                PreferenceUtils.removeItem(this, "pref_key_account", "pref_key_logout2");
            }

            // Hide the cancel action if not supported on the current build.
            if (!HelpUtils.isFitInProgressWhiteLabel() && !HelpUtils.isAppartFitnessWhiteLabel()) {
                // The cancel entry survives only for the two white labels tested here.
                PreferenceUtils.removeItem(this, "pref_key_more", "pref_key_cancel");
            }

            if (HelpUtils.isBrigadeVeroWhiteLabel() || HelpUtils.isMyFitRaceWhiteLabel()) {
                PreferenceUtils.removeItem(this, "pref_key_preferences", "pref_key_club");
            }

            // Switch debug <-> normal mode.
            findPreference("pref_key_version").setOnPreferenceClickListener(preference -> {
                // Example: clicks 1 to 15 only increment; on click 16 the count is 16 > 15, so it
                // resets to 0 and switchMode runs; click 32 triggers it again.
                mNbClicksOnVersion++;

                if (mNbClicksOnVersion > MAX_SWITCH_MODE) {
                    mNbClicksOnVersion = 0;
                    switchMode();
                }
                return false;
            });

            // Contact-us is removed unconditionally after its listener was attached;
            // mContactUsPreference still holds the instance.
            PreferenceUtils.removeItem(this, "pref_key_about", "pref_key_contact_us");

            // Passes true so the white-label service also adjusts this screen; mode switches later
            // pass false and skip that step.
            updateSpecificItems(true);
            // Throws if no user is logged in, which is then handled by the catch below like any
            // other setup failure.
            updateEmail(User.getLoggedUser().email);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Settings: impossible to create main preference.", e);
            CrashlyticsUtils.log(TAG, e);
            // Any failure in building the screen ends the session rather than leaving a half-wired
            // screen; the cast assumes the host is a FragmentActivity.
            ConnectUtils.logout((FragmentActivity) getActivity(), true);
        }
    }

    // Do switch.
    private void switchMode() {
        // Outside GFit mode a text prompt decides the new mode; inside it, the switch always goes
        // back to mode 0 with no prompt.
        if (!HelpUtils.isGFitMode()) {
            final TextDialogFragment.Builder builder = new TextDialogFragment.Builder((BaseActivity) getActivity());
            // Only a weak reference to the created dialog is kept in the shared field, so holding
            // it does not keep the dialog alive.
            mCurrentDialogFragment = new WeakReference<>(builder
                    .setTitle(getString(R.string.password))
                    .setMaxChars(50)
                    .setMinChars(0)
                    .setCanceledOnTouchOutside(false)
                    .setOnActionDialogSelectedListener(new TextDialogFragment.OnActionDialogSelectedListener() {

                        @Override
                        public void onPositiveClick(String text) {
                            // Empty input does nothing. Any other text that does not match the
                            // resource string maps to 0, and fireModeChanged then ignores it when
                            // the app is already in mode 0.
                            if (!TextUtils.isEmpty(text)) {
                                // 1: debug mode, 0: normal mode
                                int mode = text.equals(getString(R.string.GFIT_MODE_PASSWORD))
                                        ? 1
                                        : 0;

                                fireModeChanged(mode);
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
        } else {
            fireModeChanged(0);
        }

    }

    /**
     * Does nothing when the mode is unchanged, so repeated requests for the same mode post no
     * event and do not refresh the entries.
     */
    private void fireModeChanged(int mode) {
        if (MyApplication.getInstance().getDataHolder().getAppMode() != mode) {
            MyApplication.getInstance().getDataHolder().setAppMode(mode);
            updateSpecificItems(false);
            EventBus.getDefault().post(new ChangeAppModeEvent());
        }
    }

    @Override
    protected int getPreferenceLayout() {
        // Resource id of the XML layout whose keys are looked up throughout this class.
        return R.xml.preferences_main;
    }

    /**
     * Updates the profile entry, then the email summary, for the given user; a null user throws
     * here, since no try block surrounds it.
     */
    public void updateAccountIdentity(User user) {
        ((ProfilePreference) findPreference("pref_key_account_profile")).updateAccountIdentity(user);
        updateEmail(user.email);
    }

    /**
     * Only writes the summary when signup is enabled, because the email entry is removed
     * otherwise.
     */
    private void updateEmail(String email) {
        if (RemoteSetup.getSetup().getBooleanParam("SIGNUP_ENABLED")) {
            PreferenceUtils.setItemSummary(this, "pref_key_email", email);
        }
    }

    /**
     * Reads the mode from HelpUtils each time, so it reflects a value just set by fireModeChanged.
     */
    private void updateSpecificItems(boolean isWhiteLabelPreferencesToUpdate) {
        boolean isDebugMode = HelpUtils.isGFitMode();

        CustomPreferenceCategory about = (CustomPreferenceCategory) findPreference("pref_key_about");

        if (isDebugMode) {
            PreferenceUtils.addItem(this, "pref_key_about", mSeeCopyrightPreference);
        } else {
            PreferenceUtils.removeItem(this, "pref_key_about", mSeeCopyrightPreference);
        }

        // Both conditions test the same mode call, so the suffix is either empty or the build
        // label followed by -gfit; for a version name V in debug mode the summary is V, the label,
        // then -gfit.
        String gfitModeApk = (isDebugMode ? " teamfitwellness_productionSdk26-release" : "") + (HelpUtils.isGFitMode() ? "-gfit" : "");

        findPreference("pref_key_version").setSummary(HelpUtils.getApplicationVersionName() + gfitModeApk);

        if (isWhiteLabelPreferencesToUpdate) {
            MyApplication.getInstance().getWhiteLabelSettingServices().updateMainPref(this);
        }
    }

    @Override
    public void refresh(Settings settings) {
        updateUnitSystemSummary(settings);
    }

    /**
     * Joins five unit names with a comma and a space, lower-casing all but the weight unit; for
     * example units printing as KG, CM, KM, KCAL, ML give KG, cm, km, kcal, ml. A null unit or
     * settings object is logged and reported, and the previous summary stays.
     */
    private void updateUnitSystemSummary(Settings settings) {
        try {
            findPreference("pref_key_account_unit_system").setSummary(settings.weightUnits.toString()
                            + ", "
                            + settings.heightUnits.toString().toLowerCase()
                            + ", "
                            + settings.distanceUnits.toString().toLowerCase()
                            + ", "
                            + settings.energyUnits.toString().toLowerCase()
                            + ", "
                            + settings.volumeUnits.toString().toLowerCase()
            );

        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Settings: impossible to update unit system in summary.", ex);
            CrashlyticsUtils.log(TAG, ex);
        }
    }

    /**
     * Callbacks the host supplies for every entry on this screen and its sub-screens; this class
     * only calls navigation and action methods and passes false or null where a method takes a
     * flag or a target.
     */
    public interface OnSettingsListener {
        void setNotificationsPermissionEnabled(boolean enabled);

        void saveUserProfileSettings(SetUserRequestParams params);

        void moveToUserProfileSettings(boolean fromUpsell);

        void renewSubscription(String id, String purchaseToken);

        void cancelSubscription(String id, String purchaseToken);

        void moveToEmailSettings();

        void moveToPasswordSettings();

        void moveToSubscriptions();

        void moveToSubscription(Subscription subscription);

        void moveToPremiumSubscription();

        void moveToCredits();

        void moveToOrders();

        void moveToAutomaticTracking();

        void moveToUnitSystemSettings();

        void moveToNotificationsSettings();

        void moveToDietDiarySettings();

        void moveToClubSettings(boolean isCreate);

        void moveToAudioSettings();

        void moveToOptimizationSettings(boolean fromUpsell);

        void moveToPermissionsSettings();

        void moveToBlockedUsersList();

        void moveToConfidentialitySettings(SettingsActivity.Preference preference);

        void openUrl(String url);

        void contactUs();

        void cancel();

        void logout();

        void deleteAccount();

        void showToBlog();

        void showToCopyright();

        void showToTermsOfUse();

        void showToLegal();

        void showMessageAlert(String message);

        void openGooglePlaySubscriptions(String productId);
    }
}
