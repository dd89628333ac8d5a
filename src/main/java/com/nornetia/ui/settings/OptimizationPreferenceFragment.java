/*
 * One row reports whether the app is exempt from the system's battery optimization, and tapping it
 * opens the system's exemption list. The summary is recomputed in onResume, so coming back from
 * the system screen shows the new state. When the fragment is created with fromUpsell set, its
 * first creation opens the system screen straight away unless the app is already exempt.
 */
package com.nornetia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.provider.Settings;

import com.nornetia.R;

/**
 * Battery optimization: the system may stop the app in the background, which breaks the timers of
 * a training in progress. The screen shows whether the app is exempted and opens the system
 * setting to exempt it.
 */
public class OptimizationPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "OptimizationPreferenceFragment";

    private static final String BUNDLE_KEY_FROM_UPSELL = "from_upsell";

    public static OptimizationPreferenceFragment newInstance(boolean fromUpsell) {
        OptimizationPreferenceFragment fragment = new OptimizationPreferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_FROM_UPSELL, fromUpsell);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_optimization;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_optimization_title));

        findPreference("pref_key_battery_optimization").setOnPreferenceClickListener(preference -> {
            if (mMultiClicksFilter.isClickEnable()) {
                openBatteryOptimizationSettings();
            }
            // Returning false tells the preference that the click was not consumed, so any default
            // handling still runs after this listener.
            return false;
        });

        // Opened to fix the optimization, the screen goes straight to the system setting.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_FROM_UPSELL, false)
                && !isIgnoringBatteryOptimizations()) {
            // savedInstanceState is null only on the first creation, so a rotation or restore does
            // not open the system screen a second time.
            openBatteryOptimizationSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Preference preference = findPreference("pref_key_battery_optimization");
        preference.setSummary(getString(isIgnoringBatteryOptimizations()
                ? R.string.setting_battery_optimization_off : R.string.setting_battery_optimization_on));
    }

    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not exempt, so the summary then reports the
        // optimization as on.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
    }

    private void openBatteryOptimizationSettings() {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Some devices have no activity for this action. Resolving first avoids the
        // ActivityNotFoundException that startActivity would throw, and when a listener is
        // attached the user gets an alert instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else if (getSettingsListener() != null) {
            getSettingsListener().showMessageAlert(getString(R.string.setting_battery_optimization_unavailable));
        }
    }
}
