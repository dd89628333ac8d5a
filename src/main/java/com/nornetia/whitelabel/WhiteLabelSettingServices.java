/*
 * Contract letting a brand adjust the main preference screen.
 */
package com.nornetia.whitelabel;

import android.preference.PreferenceFragment;

public interface WhiteLabelSettingServices {

    void updateMainPref(PreferenceFragment pref);
}
