/*
 * Exercise content for time, energy and distance together. In TrainingSet.build it is the first
 * non-weight combination tested, so it wins over the time-distance and time-energy classes when
 * all three types match. It extends the energy content class, adds no fields, and passes
 * constructors and parceling to its parents.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.exercise.ExercisePreview;

public class TrainingSetContentDurationEnergyDistance extends TrainingSetContentDurationEnergy {

    public TrainingSetContentDurationEnergyDistance(ExercisePreview exercisePreview, boolean forceGrid) {
        super(exercisePreview, forceGrid);
    }

    /**
     * Converting constructor that TrainingSet.build calls with the content it just removed from
     * the list.
     */
    public TrainingSetContentDurationEnergyDistance(TrainingSetContentExercise trainingSetContentExercise) { super(trainingSetContentExercise); }

    public TrainingSetContentDurationEnergyDistance() {}

    /**
     * The flags are ignored. Copying onto a new instance of this class keeps the three-value type.
     */
    @Override public TrainingSetContent clone(boolean isBodyWeight, boolean gridType) {
        return new TrainingSetContentDurationEnergyDistance().fillClone(this);
    }

    public TrainingSetContentDurationEnergyDistance(Parcel in) {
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

    public static final Parcelable.Creator<TrainingSetContentDurationEnergyDistance> CREATOR = new Parcelable.Creator<TrainingSetContentDurationEnergyDistance>() {
        public TrainingSetContentDurationEnergyDistance createFromParcel(Parcel source) {
            return new TrainingSetContentDurationEnergyDistance(source);
        }

        public TrainingSetContentDurationEnergyDistance[] newArray(int size) {
            return new TrainingSetContentDurationEnergyDistance[size];
        }
    };
}
