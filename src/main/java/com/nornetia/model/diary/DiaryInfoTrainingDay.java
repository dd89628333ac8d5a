/*
 * Model for one day's training tallies, holding counts of trainings to do, in progress, finished
 * and canceled, read from JSON by Gson and passed between components as a Parcelable.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DiaryInfoTrainingDay extends BaseModel {

    /**
     * Primitive ints, so a count missing from the JSON stays 0 rather than null.
     */
    @SerializedName("trainings_todo_count")
    private int nbTrainingsTodo;

    @SerializedName("trainings_inprogress_count")
    private int nbTrainingsInProgress;

    @SerializedName("trainings_finished_count")
    private int nbTrainingsFinished;

    @SerializedName("trainings_canceled_count")
    private int nbTrainingsCanceled;

    public DiaryInfoTrainingDay() {

    }

    /**
     * Reads the base fields, then the four counts in the exact order writeToParcel writes them;
     * since all are ints, a mismatched order would not fail but would swap counts.
     */
    public DiaryInfoTrainingDay(Parcel in) {
        super(in);
        nbTrainingsTodo = in.readInt();
        nbTrainingsInProgress = in.readInt();
        nbTrainingsFinished = in.readInt();
        nbTrainingsCanceled = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(nbTrainingsTodo);
        dest.writeInt(nbTrainingsInProgress);
        dest.writeInt(nbTrainingsFinished);
        dest.writeInt(nbTrainingsCanceled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryInfoTrainingDay> CREATOR = new Parcelable.Creator<DiaryInfoTrainingDay>() {
        public DiaryInfoTrainingDay createFromParcel(Parcel in) {
            return new DiaryInfoTrainingDay(in);
        }

        public DiaryInfoTrainingDay[] newArray(int size) {
            return new DiaryInfoTrainingDay[size];
        }
    };
}
