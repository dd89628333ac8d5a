package com.nornetia.model;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.provider.dao.DaoSettings;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's settings as the server keeps them: the units of measure and the sound of the
 * trainings. The current settings live in the settings file; getSettings() reads it.
 */
public class Settings implements Serializable {

    @SerializedName("weight_units")
    public WeightUnits weightUnits;

    @SerializedName("height_units")
    public HeightUnits heightUnits;

    @SerializedName("distance_units")
    public DistanceUnits distanceUnits;

    @SerializedName("energy_units")
    public EnergyUnits energyUnits;

    @SerializedName("volume_units")
    public VolumeUnits volumeUnits;

    @SerializedName("audio_sound")
    public boolean audioSound;

    /**
     * Metric units and sound on, the settings used until the server's are stored.
     */
    public Settings() {
        weightUnits = WeightUnits.KILOGRAMS;
        heightUnits = HeightUnits.CENTIMETERS;
        distanceUnits = DistanceUnits.KILOMETERS;
        energyUnits = EnergyUnits.KILOCALORIES;
        volumeUnits = VolumeUnits.LITERS;
        audioSound = true;
    }

    /**
     * Field-by-field copy of the source, which must not be null.
     */
    public Settings(Settings source) {
        weightUnits = source.weightUnits;
        heightUnits = source.heightUnits;
        distanceUnits = source.distanceUnits;
        energyUnits = source.energyUnits;
        volumeUnits = source.volumeUnits;
        audioSound = source.audioSound;
    }

    /**
     * The stored settings, or the default ones when none are stored. A unit missing from the
     * stored settings takes its default value.
     */
    public static Settings getSettings() {
        // Anything but a Settings object, including nothing stored, is ignored and the defaults
        // are returned.
        final Object stored = ReadWriteFileJob.readFile(new DaoSettings());
        // Starts from the defaults so a null unit in the file never reaches the caller.
        final Settings settings = new Settings();
        if (stored instanceof Settings) {
            final Settings read = (Settings) stored;
            if (read.weightUnits != null) settings.weightUnits = read.weightUnits;
            if (read.heightUnits != null) settings.heightUnits = read.heightUnits;
            if (read.distanceUnits != null) settings.distanceUnits = read.distanceUnits;
            if (read.energyUnits != null) settings.energyUnits = read.energyUnits;
            if (read.volumeUnits != null) settings.volumeUnits = read.volumeUnits;
            // A boolean has no missing state, so the stored sound flag is always taken.
            settings.audioSound = read.audioSound;
        }
        // Always a new instance; changing it does not change the stored settings.
        return settings;
    }

    /**
     * Removes the stored settings (at logout or when another account logs in).
     */
    public static void clearSettings() {
        ReadWriteFileJob.deleteFile(new DaoSettings());
    }

    /**
     * True when the given settings use other units than the stored ones. A null argument counts as
     * unchanged.
     */
    public static boolean unitChanged(Settings settings) {
        // Reads the settings file on each call.
        return settings != null && getSettings().isAtLeastOneScaleChanged(settings);
    }

    /**
     * True when at least one unit of measure differs from the given settings'.
     */
    public boolean isAtLeastOneScaleChanged(Settings settings) {
        // Units are compared by reference; the argument must not be null.
        return weightUnits != settings.weightUnits
                || heightUnits != settings.heightUnits
                || distanceUnits != settings.distanceUnits
                || energyUnits != settings.energyUnits
                || volumeUnits != settings.volumeUnits;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Settings)) return false;
        final Settings other = (Settings) o;
        // instanceof already rejects null before the units are compared.
        return !isAtLeastOneScaleChanged(other) && audioSound == other.audioSound;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal settings hash alike.
        int result = weightUnits != null ? weightUnits.hashCode() : 0;
        result = 31 * result + (heightUnits != null ? heightUnits.hashCode() : 0);
        result = 31 * result + (distanceUnits != null ? distanceUnits.hashCode() : 0);
        result = 31 * result + (energyUnits != null ? energyUnits.hashCode() : 0);
        result = 31 * result + (volumeUnits != null ? volumeUnits.hashCode() : 0);
        return 31 * result + (audioSound ? 1 : 0);
    }
}
