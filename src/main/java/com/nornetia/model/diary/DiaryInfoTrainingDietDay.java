/*
 * Pairs one day's training tallies with its diet energy figures, as parsed by Gson from the
 * training and diet JSON objects, and parcels both as nested Parcelables.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DiaryInfoTrainingDietDay extends BaseModel {

    @SerializedName("training")
    private DiaryInfoTrainingDay training;

    @SerializedName("diet")
    private DiaryInfoDietDay diet;

    public DiaryInfoTrainingDietDay() {

    }

    public DiaryInfoTrainingDietDay(Parcel in) {
        super(in);
        // Each nested object is read with its own class loader so its CREATOR can be found; a null
        // written by writeParcelable reads back as null.
        training = in.readParcelable(DiaryInfoTrainingDay.class.getClassLoader());
        diet = in.readParcelable(DiaryInfoDietDay.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Training must be written before diet to match the constructor's read order.
        dest.writeParcelable(training, flags);
        dest.writeParcelable(diet, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryInfoTrainingDietDay> CREATOR = new Parcelable.Creator<DiaryInfoTrainingDietDay>() {
        public DiaryInfoTrainingDietDay createFromParcel(Parcel in) {
            return new DiaryInfoTrainingDietDay(in);
        }

        public DiaryInfoTrainingDietDay[] newArray(int size) {
            return new DiaryInfoTrainingDietDay[size];
        }
    };

}
