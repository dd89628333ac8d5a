/*
 * Exercise content for time plus distance. TrainingSet.build picks it when the TIME-DISTANCE check
 * matches, which happens only after the TIME-DISTANCE-ENERGY and weight/band checks have failed.
 * It extends the energy content class, so instanceof checks against
 * TrainingSetContentDurationEnergy or TrainingSetContentDuration also match it. It has no fields
 * of its own, and parceling is left to its parents.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.exercise.ExercisePreview;

public class TrainingSetContentDurationDistance extends TrainingSetContentDurationEnergy {

    public TrainingSetContentDurationDistance(ExercisePreview exercisePreview, boolean forceGrid) {
        super(exercisePreview, forceGrid);
    }

    /**
     * Converting constructor that TrainingSet.build calls with the content it removed from the
     * list.
     */
    public TrainingSetContentDurationDistance(TrainingSetContentExercise trainingSetContentExercise) {
        super(trainingSetContentExercise);
    }

    public TrainingSetContentDurationDistance() {}

    /**
     * The flags are ignored. Copying onto a new instance of this class keeps the distance type,
     * which the inherited clone would otherwise lose.
     */
    @Override public TrainingSetContent clone(boolean isBodyWeight, boolean gridType) {
        return new TrainingSetContentDurationDistance().fillClone(this);
    }

    public TrainingSetContentDurationDistance(Parcel in) {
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

    public static final Parcelable.Creator<TrainingSetContentDurationDistance> CREATOR = new Parcelable.Creator<TrainingSetContentDurationDistance>() {
        public TrainingSetContentDurationDistance createFromParcel(Parcel source) {
            return new TrainingSetContentDurationDistance(source);
        }

        public TrainingSetContentDurationDistance[] newArray(int size) {
            return new TrainingSetContentDurationDistance[size];
        }
    };
}
