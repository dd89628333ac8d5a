/*
 * Five list rows, one per kind of unit, each filled from the values of its enum by the shared
 * setupList helper. A row keeps the enum ordinal as its value and the unit's text as its entry. A
 * change reads the current Settings, applies the unit through a setter lambda for that kind, and
 * passes the settings to ReadWriteFileJob.writeFile with a DaoSettings.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.ListPreference;

import com.nornetia.R;
import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.Settings;
import com.nornetia.model.VolumeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.provider.dao.DaoSettings;

/**
 * Units of measure: weight, height, distance, energy and volume. A change is stored at once; the
 * settings activity sends the settings when the user leaves the screen.
 */
public class UnitSystemPreferenceFragment extends BasePreferenceFragment {

    public static final String NAME = "UnitSystemPreferenceFragment";

    public static UnitSystemPreferenceFragment newInstance() {
        return new UnitSystemPreferenceFragment();
    }

    @Override
    protected int getPreferenceLayout() {
        return R.xml.preferences_unit_system;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_unit_system_title));

        Settings settings = Settings.getSettings();
        setupList("pref_key_weight_units", WeightUnits.values(), settings.weightUnits, (s, index) -> s.weightUnits = WeightUnits.values()[index]);
        setupList("pref_key_height_units", HeightUnits.values(), settings.heightUnits, (s, index) -> s.heightUnits = HeightUnits.values()[index]);
        setupList("pref_key_distance_units", DistanceUnits.values(), settings.distanceUnits, (s, index) -> s.distanceUnits = DistanceUnits.values()[index]);
        setupList("pref_key_energy_units", EnergyUnits.values(), settings.energyUnits, (s, index) -> s.energyUnits = EnergyUnits.values()[index]);
        setupList("pref_key_volume_units", VolumeUnits.values(), settings.volumeUnits, (s, index) -> s.volumeUnits = VolumeUnits.values()[index]);
    }

    /**
     * Lets one helper write any of the five unit fields; each lambda maps the list index back to
     * its enum constant.
     */
    private interface UnitSetter {
        void set(Settings settings, int index);
    }

    /**
     * The list shows each unit by its name and keeps its position in the enum.
     */
    private void setupList(String key, Enum<?>[] units, Enum<?> current, final UnitSetter setter) {
        final ListPreference preference = (ListPreference) findPreference(key);
        CharSequence[] entries = new CharSequence[units.length];
        CharSequence[] values = new CharSequence[units.length];
        for (int i = 0; i < units.length; ++i) {
            entries[i] = units[i].toString();
            // Values are positions rather than names, so the change listener can index both the
            // enum values and entries; for example, the third unit is stored as "2".
            values[i] = String.valueOf(i);
        }
        preference.setEntries(entries);
        preference.setEntryValues(values);
        // A null current unit leaves no value selected and the summary unchanged.
        if (current != null) {
            preference.setValue(String.valueOf(current.ordinal()));
            preference.setSummary(current.toString());
        }
        preference.setOnPreferenceChangeListener((pref, newValue) -> {
            int index = Integer.parseInt((String) newValue);
            // Settings are fetched again on each change, and only the field for this list is
            // replaced before the write.
            Settings settings = Settings.getSettings();
            setter.set(settings, index);
            ReadWriteFileJob.writeFile(new DaoSettings(), settings);
            // The summary shows the chosen entry text; index 2 shows entries[2].
            pref.setSummary(entries[index]);
            return true;
        });
    }
}
