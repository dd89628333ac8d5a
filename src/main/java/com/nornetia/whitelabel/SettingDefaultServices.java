/*
 * Default settings hook that leaves the main preference screen unchanged, since updateMainPref has
 * an empty body.
 */
package com.nornetia.whitelabel;

import android.preference.PreferenceFragment;

public class SettingDefaultServices implements WhiteLabelSettingServices {

    // Configures pages
    // -------------------------------------------------------------------------------------------------

    @Override
    public void updateMainPref(PreferenceFragment pref) {
    }
}
