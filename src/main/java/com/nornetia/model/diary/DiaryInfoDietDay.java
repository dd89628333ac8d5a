/*
 * Model for one day's diet energy figures, filled from JSON through Gson annotations and carried
 * between Android components as a Parcelable; the three values are kept as strings exactly as
 * received.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DiaryInfoDietDay extends BaseModel {

    /**
     * Bound to the JSON key "energy_consumed"; the field name does not decide which JSON
     * value fills it.
     */
    @SerializedName("energy_consumed")
    private String energyConsumed;

    @SerializedName("energy_burned")
    private String energyBurned;

    @SerializedName("energy")
    private String energy;

    public DiaryInfoDietDay() {

    }

    /**
     * Reads BaseModel's fields first, then the three strings in the same order writeToParcel
     * writes them; swapping any two would silently mix up the values.
     */
    public DiaryInfoDietDay(Parcel in) {
        super(in);
        energyConsumed = in.readString();
        energyBurned = in.readString();
        energy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(energyConsumed);
        dest.writeString(energyBurned);
        dest.writeString(energy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by reflection to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<DiaryInfoDietDay> CREATOR = new Parcelable.Creator<DiaryInfoDietDay>() {
        public DiaryInfoDietDay createFromParcel(Parcel in) {
            return new DiaryInfoDietDay(in);
        }

        public DiaryInfoDietDay[] newArray(int size) {
            return new DiaryInfoDietDay[size];
        }
    };

}
