/*
 * PhysicalActivity is a DietGoal subtype that adds no state: copying and parcelling go straight to
 * DietGoal. It exists so PhysicalActivitiesList can unparcel entries with this class and its
 * CREATOR.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

public class PhysicalActivity extends DietGoal {

    public PhysicalActivity(DietGoal physicalActivity) {
        super(physicalActivity);
    }

    public PhysicalActivity(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Used when PhysicalActivitiesList reads entries with PhysicalActivity's class loader.
     */
    public static final Creator<PhysicalActivity> CREATOR = new Creator<PhysicalActivity>() {
        @Override
        public PhysicalActivity createFromParcel(Parcel in) {
            return new PhysicalActivity(in);
        }

        @Override
        public PhysicalActivity[] newArray(int size) {
            return new PhysicalActivity[size];
        }
    };
}
