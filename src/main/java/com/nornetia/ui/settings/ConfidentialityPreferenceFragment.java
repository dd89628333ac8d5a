/*
 * Settings screen with two lists that choose who sees the user's trainings and nutrition diary.
 * Each list offers every Permission value, starts from the logged user's current permission, and
 * on change sends only that field to the settings listener to be saved. When the screen is opened
 * for one of the two preferences, the other list is removed.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.nornetia.R;
import com.nornetia.model.Permission;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.User;

/**
 * Confidentiality: who sees the trainings and the nutrition diary of the user. Opened for one of
 * them, the screen shows that one only.
 */
public class ConfidentialityPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "ConfidentialityPreferenceFragment";

    private static final String BUNDLE_KEY_PREFERENCE = "preference";

    public static ConfidentialityPreferenceFragment newInstance(SettingsActivity.Preference preference) {
        ConfidentialityPreferenceFragment fragment = new ConfidentialityPreferenceFragment();
        Bundle bundle = new Bundle();
        // A null preference leaves the key out, and onCreate then shows both lists.
        if (preference != null) {
            bundle.putInt(BUNDLE_KEY_PREFERENCE, preference.ordinal());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_confidentiality;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_confidentiality_title));

        SettingsActivity.Preference preference = null;
        if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_PREFERENCE)) {
            preference = SettingsActivity.Preference.values()[getArguments().getInt(BUNDLE_KEY_PREFERENCE)];
        }

        User user = User.getLoggedUser();
        // The boolean tells setupList which field of the request the choice fills: trainings for
        // true, the diet permission for false.
        ListPreference trainingPreference = setupList("pref_key_training_permission", user.trainingPermission, true);
        ListPreference nutritionPreference = setupList("pref_key_nutrition_permission", user.dietPermission, false);

        PreferenceScreen screen = getPreferenceScreen();
        // TRAINING_CONFIDENTIALITY removes the nutrition list and NUTRITION_CONFIDENTIALITY
        // removes the training list; any other value, or none, keeps both.
        if (preference == SettingsActivity.Preference.TRAINING_CONFIDENTIALITY) {
            screen.removePreference(nutritionPreference);
        } else if (preference == SettingsActivity.Preference.NUTRITION_CONFIDENTIALITY) {
            screen.removePreference(trainingPreference);
        }
    }

    private ListPreference setupList(String key, Permission current, final boolean training) {
        final ListPreference preference = (ListPreference) findPreference(key);
        final Permission[] permissions = Permission.values();
        CharSequence[] entries = new CharSequence[permissions.length];
        CharSequence[] values = new CharSequence[permissions.length];
        // Entry values are array indexes written as text, so index 2 is stored as "2". Because the
        // array comes from Permission.values(), the index equals the ordinal, and setValue below
        // can use current.ordinal().
        for (int i = 0; i < permissions.length; ++i) {
            entries[i] = permissions[i].toString();
            values[i] = String.valueOf(i);
        }
        preference.setEntries(entries);
        preference.setEntryValues(values);
        // Without a current permission, the list has no selection and no summary.
        if (current != null) {
            preference.setValue(String.valueOf(current.ordinal()));
            preference.setSummary(current.toString());
        }
        preference.setOnPreferenceChangeListener((pref, newValue) -> {
            // The stored text is turned back into the same index: "2" gives permissions[2].
            Permission permission = permissions[Integer.parseInt((String) newValue)];
            pref.setSummary(permission.toString());
            MainPreferenceFragment.OnSettingsListener listener = getSettingsListener();
            // Without a settings listener, the new summary is shown but nothing is sent. Returning
            // true still lets the list keep the choice.
            if (listener != null) {
                SetUserRequestParams params = new SetUserRequestParams();
                if (training) {
                    params.trainingPermission = permission;
                } else {
                    params.dietPermission = permission;
                }
                listener.saveUserProfileSettings(params);
            }
            return true;
        });
        return preference;
    }
}
