/*
 * Holds up to four PhysicalActivity entries, one per PhysicalActivityLevel, each optional. It
 * exposes them as three parallel lists (names, descriptions, integer level values) that skip
 * missing entries in the same fixed order, so index i refers to the same activity in all three.
 * Static helpers convert a level's default string to its integer value or to the matching entry's
 * name, and an integer to a PhysicalActivityLevel. The fields are final and are set only by the
 * copy and Parcel constructors.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhysicalActivitiesList implements Parcelable {

    @SerializedName("sedentary")
    private final PhysicalActivity sedentary;

    @SerializedName("lightly_active")
    private final PhysicalActivity lightlyActive;

    @SerializedName("active")
    private final PhysicalActivity active;

    @SerializedName("very_active")
    private final PhysicalActivity veryActive;

    // Constructors ////////////////////////////////////////////////////////////////////////////////////

    public PhysicalActivitiesList(PhysicalActivitiesList physicalActivitiesList) {
        // Each present entry is copied into a new PhysicalActivity, and absent entries stay null.
        this.active = physicalActivitiesList.active != null ? new PhysicalActivity(physicalActivitiesList.active) : null;
        this.lightlyActive = physicalActivitiesList.lightlyActive != null ? new PhysicalActivity(physicalActivitiesList.lightlyActive) : null;
        this.sedentary = physicalActivitiesList.sedentary != null ? new PhysicalActivity(physicalActivitiesList.sedentary) : null;
        this.veryActive = physicalActivitiesList.veryActive != null ? new PhysicalActivity(physicalActivitiesList.veryActive) : null;
    }

    // Parcelable //////////////////////////////////////////////////////////////////////////////////////

    public PhysicalActivitiesList(Parcel in) {
        super();

        // Parcel order is active, lightlyActive, sedentary, veryActive. This differs from field
        // order but matches writeToParcel, which is what matters. A null entry written with
        // writeParcelable reads back as null.
        active = in.readParcelable(PhysicalActivity.class.getClassLoader());
        lightlyActive = in.readParcelable(PhysicalActivity.class.getClassLoader());
        sedentary = in.readParcelable(PhysicalActivity.class.getClassLoader());
        veryActive = in.readParcelable(PhysicalActivity.class.getClassLoader());
    }

    public static final Creator<PhysicalActivitiesList> CREATOR = new Creator<PhysicalActivitiesList>() {
        public PhysicalActivitiesList createFromParcel(Parcel in) {
            return new PhysicalActivitiesList(in);
        }

        public PhysicalActivitiesList[] newArray(int size) {
            return new PhysicalActivitiesList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the reads in the Parcel constructor.
        dest.writeParcelable(active, flags);
        dest.writeParcelable(lightlyActive, flags);
        dest.writeParcelable(sedentary, flags);
        dest.writeParcelable(veryActive, flags);
    }

    // Getters /////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<String> getNames() {
        // Order is always sedentary, lightly active, active, very active, skipping null entries.
        // getDescriptions and getValues apply the same checks in the same order, which keeps the
        // three lists aligned by index.
        ArrayList<String> names = new ArrayList<>();

        if (sedentary != null) names.add(sedentary.name);
        if (lightlyActive != null) names.add(lightlyActive.name);
        if (active != null) names.add(active.name);
        if (veryActive != null) names.add(veryActive.name);

        return names;
    }

    public ArrayList<String> getDescriptions() {
        ArrayList<String> descriptions = new ArrayList<>();

        if (sedentary != null) descriptions.add(sedentary.description);
        if (lightlyActive != null) descriptions.add(lightlyActive.description);
        if (active != null) descriptions.add(active.description);
        if (veryActive != null) descriptions.add(veryActive.description);

        return descriptions;
    }

    /**
     * Values come from the enum, not from the entries. If only lightlyActive is missing, the
     * result is [0, 2, 3] and getNames has three matching names.
     */
    public ArrayList<Integer> getValues() {
        ArrayList<Integer> values = new ArrayList<>();

        if (sedentary != null) values.add(PhysicalActivityLevel.SEDENTARY.getValue());
        if (lightlyActive != null) values.add(PhysicalActivityLevel.LIGHTLY_ACTIVE.getValue());
        if (active != null) values.add(PhysicalActivityLevel.ACTIVE.getValue());
        if (veryActive != null) values.add(PhysicalActivityLevel.VERY_ACTIVE.getValue());

        return values;
    }

    /**
     * Maps a level's default string, such as "active", to its value (2). Any unrecognised string
     * also yields 0, the same as "sedentary". stringValue must not be null.
     */
    public static int getValue(String stringValue) {
        if (stringValue.equals(PhysicalActivityLevel.SEDENTARY.getDefaultStringValue())) {
            return PhysicalActivityLevel.SEDENTARY.getValue();
        }
        else if (stringValue.equals(PhysicalActivityLevel.LIGHTLY_ACTIVE.getDefaultStringValue())) {
            return PhysicalActivityLevel.LIGHTLY_ACTIVE.getValue();
        }
        else if (stringValue.equals(PhysicalActivityLevel.ACTIVE.getDefaultStringValue())) {
            return PhysicalActivityLevel.ACTIVE.getValue();
        }
        else if (stringValue.equals(PhysicalActivityLevel.VERY_ACTIVE.getDefaultStringValue())) {
            return PhysicalActivityLevel.VERY_ACTIVE.getValue();
        }

        return 0;
    }

    /**
     * Returns the display name of the entry matching a level's default string. It returns null
     * when the list is null, the matching entry is missing or the string matches no level.
     * stringValue is dereferenced only when the list is non-null.
     */
    public static String fromValue(String stringValue, PhysicalActivitiesList physicalActivitiesList) {
        if (physicalActivitiesList != null) {

            if (stringValue.equals(PhysicalActivityLevel.SEDENTARY.getDefaultStringValue())) {
                return physicalActivitiesList.sedentary != null ? physicalActivitiesList.sedentary.name : null;
            }
            else if (stringValue.equals(PhysicalActivityLevel.LIGHTLY_ACTIVE.getDefaultStringValue())) {
                return physicalActivitiesList.lightlyActive != null ? physicalActivitiesList.lightlyActive.name : null;
            }
            else if (stringValue.equals(PhysicalActivityLevel.ACTIVE.getDefaultStringValue())) {
                return physicalActivitiesList.active != null ? physicalActivitiesList.active.name : null;
            }
            else if (stringValue.equals(PhysicalActivityLevel.VERY_ACTIVE.getDefaultStringValue())) {
                return physicalActivitiesList.veryActive != null ? physicalActivitiesList.veryActive.name : null;
            }

        }

        return null;
    }

    /**
     * Linear search over all levels, returning null for any value outside 0 to 3, such as 4. It
     * gives the same result as PhysicalActivityLevel.fromInteger.
     */
    public static PhysicalActivityLevel fromInteger(int value) {
        for (PhysicalActivityLevel enum_ : PhysicalActivityLevel.values()) {
            if (enum_.getValue() == value)
                return enum_;
        }

        return null;
    }
}
