/*
 * Settings screen with one switch that controls whether sounds are played. The switch starts from
 * the stored settings. Each change updates the settings object and writes it to file through
 * ReadWriteFileJob.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.SwitchPreference;

import com.nornetia.R;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.Settings;
import com.nornetia.provider.dao.DaoSettings;

/**
 * Audio: whether the training runner plays its sounds.
 */
public class AudioPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "AudioPreferenceFragment";

    public static AudioPreferenceFragment newInstance() {
        return new AudioPreferenceFragment();
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_audio;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_audio_title));

        // The key must match the preference declared in preferences_audio.
        SwitchPreference soundPreference = (SwitchPreference) findPreference("pref_key_audio_sound");
        soundPreference.setChecked(Settings.getSettings().audioSound);
        soundPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            Settings settings = Settings.getSettings();
            // A SwitchPreference reports its new state as a Boolean. Returning true lets the
            // switch keep the new state once it has been saved.
            settings.audioSound = (Boolean) newValue;
            ReadWriteFileJob.writeFile(new DaoSettings(), settings);
            return true;
        });
    }
}
