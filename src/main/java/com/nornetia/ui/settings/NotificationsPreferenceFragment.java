/*
 * Two switches backed by the app's data holder: one for notifications in general, one for the
 * notification of a training in progress. The general switch stores its new value at once, and
 * when it is turned on it asks the settings listener to enable the system permission. onResume
 * shows that switch on only when both the stored flag and the system permission allow it. The
 * training switch stores the inverse of its state as a "disabled" flag.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.SwitchPreference;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.base.BaseActivity;

/**
 * Notifications: whether the app may show notifications, and whether a training in progress
 * shows its own.
 */
public class NotificationsPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "NotificationsPreferenceFragment";

    public static NotificationsPreferenceFragment newInstance() {
        return new NotificationsPreferenceFragment();
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_notifications;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_notifications_title));

        SwitchPreference notificationsPreference = (SwitchPreference) findPreference("pref_key_notifications_enabled");
        notificationsPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (Boolean) newValue;
            MyApplication.getInstance().getDataHolder().setNotificationPermissionEnabled(enabled);
            // Turning them on asks for the system permission when it is missing.
            if (enabled && getSettingsListener() != null) {
                getSettingsListener().setNotificationsPermissionEnabled(true);
            }
            // Returning true lets the switch take the new value.
            return true;
        });

        SwitchPreference trainingPreference = (SwitchPreference) findPreference("pref_key_training_notification");
        // The stored flag means "disabled", so the switch shows its negation: a stored true shows
        // the switch off.
        trainingPreference.setChecked(!MyApplication.getInstance().getDataHolder().getCurrentTrainingNotificationDisabled());
        trainingPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            MyApplication.getInstance().getDataHolder().setCurrentTrainingNotificationDisabled(!(Boolean) newValue);
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system permission may have changed while the screen was away.
        SwitchPreference notificationsPreference = (SwitchPreference) findPreference("pref_key_notifications_enabled");
        // Recomputed on every resume, so a permission revoked in the system settings shows the
        // switch off even when the stored flag is true.
        notificationsPreference.setChecked(MyApplication.getInstance().getDataHolder().getNotificationPermissionEnabled()
                && BaseActivity.canAccessNotification());
    }
}
