/*
 * Mineral entry that adds no fields of its own to BasicNutrient. Copying, parcel reading and
 * parcel writing all pass straight to the superclass, so a Mineral's parcel layout is exactly
 * BasicNutrient's.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

public class Mineral extends BasicNutrient {

    public Mineral() {
    }

    public Mineral(Mineral mineral) {
        super(mineral);
    }

    public Mineral(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Rebuilds a Mineral through the Parcel constructor. Nutrients reads its minerals list with
     * Mineral's class loader, so this creator is the one used there.
     */
    public static final Creator<Mineral> CREATOR = new Creator<Mineral>() {
        @Override
        public Mineral createFromParcel(Parcel in) {
            return new Mineral(in);
        }

        @Override
        public Mineral[] newArray(int size) {
            return new Mineral[size];
        }
    };
}
