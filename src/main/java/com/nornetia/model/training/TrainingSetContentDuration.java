/*
 * Exercise content whose only value is a time. TrainingSet.build picks it when the exercise
 * matches TIME alone, after the wider combinations have failed. It adds no fields, so its
 * constructors and Parcel methods only defer to TrainingSetContentExercise. The energy content
 * class and the content classes that extend it build on this one.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.exercise.ExercisePreview;

public class TrainingSetContentDuration extends TrainingSetContentExercise {

    public TrainingSetContentDuration(ExercisePreview exercisePreview, boolean forceGrid) {
        super(exercisePreview, forceGrid);
    }

    /**
     * Converting constructor used by TrainingSet.build to turn a generic exercise content into
     * this type.
     */
    public TrainingSetContentDuration(TrainingSetContentExercise trainingSetContentExercise) {
        super(trainingSetContentExercise);
    }

    public TrainingSetContentDuration() {}

    /**
     * Both flags are ignored. fillClone copies onto a fresh instance of this class, so the copy
     * keeps the class.
     */
    @Override public TrainingSetContent clone(boolean isBodyWeight, boolean gridType) {
        return new TrainingSetContentDuration().fillClone(this);
    }

    public TrainingSetContentDuration(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TrainingSetContentDuration> CREATOR = new Parcelable.Creator<TrainingSetContentDuration>() {
        public TrainingSetContentDuration createFromParcel(Parcel source) {
            return new TrainingSetContentDuration(source);
        }

        public TrainingSetContentDuration[] newArray(int size) {
            return new TrainingSetContentDuration[size];
        }
    };
}
