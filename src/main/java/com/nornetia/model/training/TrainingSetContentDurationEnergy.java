/*
 * Exercise content for time plus energy. TrainingSet.build picks it when the TIME-ENERGY check
 * matches and the checks tested before it have failed. It adds no fields. Constructors, Parcel
 * reading and writing all defer to TrainingSetContentDuration. The distance content classes extend
 * it, so an instanceof check on this class also matches them.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.exercise.ExercisePreview;

public class TrainingSetContentDurationEnergy extends TrainingSetContentDuration {

    public TrainingSetContentDurationEnergy(ExercisePreview exercisePreview, boolean forceGrid) {
        super(exercisePreview, forceGrid);
    }

    /**
     * Converting constructor used by TrainingSet.build to replace a generic exercise content with
     * this type.
     */
    public TrainingSetContentDurationEnergy(TrainingSetContentExercise trainingSetContentExercise) {
        super(trainingSetContentExercise);
    }

    public TrainingSetContentDurationEnergy() {}

    /**
     * The flags are ignored. fillClone fills a new instance of this exact class, so the copy stays
     * energy-typed, not plain duration-typed.
     */
    @Override public TrainingSetContent clone(boolean isBodyWeight, boolean gridType) {
        return new TrainingSetContentDurationEnergy().fillClone(this);
    }

    public TrainingSetContentDurationEnergy(Parcel in) {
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

    public static final Parcelable.Creator<TrainingSetContentDurationEnergy> CREATOR = new Parcelable.Creator<TrainingSetContentDurationEnergy>() {
        public TrainingSetContentDurationEnergy createFromParcel(Parcel source) {
            return new TrainingSetContentDurationEnergy(source);
        }

        public TrainingSetContentDurationEnergy[] newArray(int size) {
            return new TrainingSetContentDurationEnergy[size];
        }
    };
}
