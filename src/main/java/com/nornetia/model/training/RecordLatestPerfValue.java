/*
 * Extends an exercise value (reps and weight) with a record flag, a body-weight flag and an
 * optional copy of the latest performance, and carries it across Android Parcels. The Parcel
 * constructor reads in exactly the order writeToParcel writes: the parent's fields, then the two
 * flag bytes, then latestPerf. getLatestWeightPerf reads the weight through latestPerf and yields
 * null when no latest performance was given.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordLatestPerfValue extends ExerciseValue {

    /**
     * Rebuilds instances written by writeToParcel; newArray only allocates an empty array of the
     * given size.
     */
    public static final Parcelable.Creator<RecordLatestPerfValue> CREATOR = new Parcelable.Creator<RecordLatestPerfValue>() {
        @Override
        public RecordLatestPerfValue createFromParcel(Parcel source) {
            return new RecordLatestPerfValue(source);
        }

        @Override
        public RecordLatestPerfValue[] newArray(int size) {
            return new RecordLatestPerfValue[size];
        }
    };

    /**
     * Set only by the six-argument constructor; every other constructor leaves this null and the
     * position at -1.
     */
    private String trainingPartId = null;
    private int trainingSetPosition = -1;
    public boolean isRecord;
    public boolean isBodyWeight;
    public ExerciseValue latestPerf;

    RecordLatestPerfValue() {}

    public RecordLatestPerfValue(Parcel in){
        super(in);

        isRecord = in.readByte() == 1;
        isBodyWeight = in.readByte() == 1;
        latestPerf = in.readParcelable(ExerciseValue.class.getClassLoader());
    }

    public RecordLatestPerfValue(ExerciseValue value1, boolean isRecord, ExerciseValue latestPerf, boolean isBodyWeight) {
        super(value1);

        this.isRecord = isRecord;
        if (latestPerf != null) {
            // Stores a new ExerciseValue built from the argument rather than the caller's object;
            // a null argument leaves latestPerf null.
            this.latestPerf = new ExerciseValue(latestPerf);
        }
        this.isBodyWeight = isBodyWeight;
    }

    RecordLatestPerfValue(RecordLatestPerfValue from) {
        super(from);
    }

    RecordLatestPerfValue(String nbReps, String weight, boolean isRecord, boolean isBodyWeight, String trainingPartId, int trainingSetPosition) {
        this.nbReps = nbReps;
        this.weight = weight;
        this.isRecord = isRecord;
        this.isBodyWeight = isBodyWeight;
        this.trainingPartId = trainingPartId;
        this.trainingSetPosition = trainingSetPosition;
    }

    public String getNbReps() {
        return nbReps;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isBodyWeight() {
        return isBodyWeight;
    }

    public String getLatestWeightPerf() {
        if (latestPerf != null) {
            return latestPerf.weight;
        }
        return null;
    }

    RecordLatestPerfValue(String nbReps, String weight, boolean isBodyWeight) {
        // Delegates with isRecord false and with no training part id or set position.
        this(nbReps, weight, false, isBodyWeight, null, -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean goes out as one byte, 1 or 0, matching the == 1 checks in the Parcel
        // constructor.
        dest.writeByte((byte) (isRecord ? 1 : 0));
        dest.writeByte((byte) (isBodyWeight ? 1 : 0));
        dest.writeParcelable(latestPerf, flags);
    }
}
