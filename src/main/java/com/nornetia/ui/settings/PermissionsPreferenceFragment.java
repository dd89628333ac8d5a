/*
 * Six rows, one per permission group, each with a granted or denied summary that is refreshed in
 * onResume. Tapping the notifications row while notifications are not allowed asks the settings
 * listener to request them. Otherwise, a tap on that row or on any other row opens the app's page
 * in the system settings. Coming back from there refreshes every summary.
 */
package com.nornetia.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;

import com.nornetia.R;
import com.nornetia.ui.base.BaseActivity;

/**
 * Permissions of the app: each row tells whether it is granted. Notifications are asked for
 * directly; the other ones are changed in the system settings of the app.
 */
public class PermissionsPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "PermissionsPreferenceFragment";

    public static PermissionsPreferenceFragment newInstance() {
        return new PermissionsPreferenceFragment();
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_permissions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_permissions_title));

        findPreference("pref_key_permission_notifications").setOnPreferenceClickListener(preference -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // With no settings listener attached, the notifications row also falls back to the
                // app settings page.
                if (!BaseActivity.canAccessNotification() && getSettingsListener() != null) {
                    getSettingsListener().setNotificationsPermissionEnabled(true);
                } else {
                    openAppSettings();
                }
            }
            return false;
        });
        // The five other rows share the same action, so the same listener body is attached to each
        // key in turn.
        for (String key : new String[]{"pref_key_permission_location", "pref_key_permission_camera",
                "pref_key_permission_storage", "pref_key_permission_contacts", "pref_key_permission_bluetooth"}) {
            findPreference(key).setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    openAppSettings();
                }
                return false;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A permission may have changed in the system settings.
        setState("pref_key_permission_notifications", BaseActivity.canAccessNotification());
        setState("pref_key_permission_location", BaseActivity.canAccessLocation());
        setState("pref_key_permission_camera", BaseActivity.canAccessCamera());
        setState("pref_key_permission_storage", BaseActivity.canAccessStorage());
        setState("pref_key_permission_contacts", BaseActivity.canAccessContacts());
        setState("pref_key_permission_bluetooth", BaseActivity.canAccessBluetooth());
    }

    /**
     * Only the summary text changes; the row stays clickable whether or not the permission is
     * granted.
     */
    private void setState(String key, boolean granted) {
        Preference preference = findPreference(key);
        preference.setSummary(getString(granted ? R.string.setting_permission_granted : R.string.setting_permission_denied));
    }

    private void openAppSettings() {
        // The package URI built from the app's own package name opens its details page, where the
        // user can grant or revoke each permission.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }
}
