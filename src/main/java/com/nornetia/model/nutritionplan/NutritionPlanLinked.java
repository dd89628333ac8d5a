/*
 * Holds the id and name of a nutrition plan that a diary entry points to, and carries them between
 * screens either as a Parcel or through Java serialization. The Parcel layout is the id as a long
 * followed by the name, read back in that order.
 */
package com.nornetia.model.nutritionplan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The nutrition plan a diary entry (a food, a recipe, a note) comes from: its id and name.
 */
public class NutritionPlanLinked implements Parcelable, Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    public NutritionPlanLinked() {
    }

    /**
     * Copies both fields one to one; other must not be null.
     */
    public NutritionPlanLinked(NutritionPlanLinked other) {
        id = other.id;
        name = other.name;
    }

    public NutritionPlanLinked(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order that the Parcel constructor reads them.
        dest.writeLong(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<NutritionPlanLinked> CREATOR = new Parcelable.Creator<NutritionPlanLinked>() {
        public NutritionPlanLinked createFromParcel(Parcel in) {
            return new NutritionPlanLinked(in);
        }

        public NutritionPlanLinked[] newArray(int size) {
            return new NutritionPlanLinked[size];
        }
    };
}
