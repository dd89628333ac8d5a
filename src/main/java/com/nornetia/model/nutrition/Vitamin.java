package com.nornetia.model.nutrition;

import android.os.Parcel;

/**
 * Adds no fields of its own, so it parcels and copies exactly what BasicNutrient holds; the
 * concrete type exists so Gson and Parcel lists keep vitamins apart from other nutrients.
 */
public class Vitamin extends BasicNutrient {

    public Vitamin() {
    }

    /**
     * Delegates the whole copy to BasicNutrient, since Vitamin holds no fields of its own.
     */
    public Vitamin(Vitamin mineral) {
        super(mineral);
    }

    public Vitamin(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only BasicNutrient's fields, which is exactly what the Parcel constructor reads
        // back.
        super.writeToParcel(dest, flags);
    }

    /**
     * Required by Parcelable; restores through the Parcel constructor, which reads fields in the
     * superclass's write order.
     */
    public static final Creator<Vitamin> CREATOR = new Creator<Vitamin>() {
        @Override
        public Vitamin createFromParcel(Parcel in) {
            return new Vitamin(in);
        }

        @Override
        public Vitamin[] newArray(int size) {
            return new Vitamin[size];
        }
    };
}
