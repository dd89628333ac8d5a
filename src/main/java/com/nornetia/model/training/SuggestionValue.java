/*
 * Adds a selection flag to RecordLatestPerfValue, with constructors that pass straight to the
 * parent's. The flag is parceled last: the parent writes its fields, then one byte for isSelected,
 * and the Parcel constructor reads them back in that order.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

public class SuggestionValue extends RecordLatestPerfValue {

    public static final Parcelable.Creator<SuggestionValue> CREATOR = new Parcelable.Creator<SuggestionValue>() {
        @Override
        public SuggestionValue createFromParcel(Parcel source) {
            return new SuggestionValue(source);
        }

        @Override
        public SuggestionValue[] newArray(int size) {
            return new SuggestionValue[size];
        }
    };
    public boolean isSelected;

    public SuggestionValue() {}

    public SuggestionValue(SuggestionValue from) {
        super(from);
    }

    public SuggestionValue(ExerciseValue value1, boolean isRecord, ExerciseValue latestPerf, boolean isBodyWeight) {
        super(value1, isRecord, latestPerf, isBodyWeight);
    }

    /**
     * Same as the six-argument form with no training part id and position -1.
     */
    public SuggestionValue(String nbReps, String weight, boolean isRecord, boolean isBodyWeight) {
        super(nbReps, weight, isRecord, isBodyWeight, null, -1);
    }

    public SuggestionValue(String nbReps, String weight, boolean isRecord, boolean isBodyWeight, String trainingPartId, int trainingSetPosition) {
        super(nbReps, weight, isRecord, isBodyWeight, trainingPartId, trainingSetPosition);
    }

    /**
     * Goes through the parent's three-argument constructor, so isRecord is false.
     */
    public SuggestionValue(String nbReps, String weight, boolean isBodyWeight) {
        super(nbReps, weight, isBodyWeight);
    }

    public SuggestionValue(Parcel in){
        super(in);

        isSelected = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel to match the read order in the Parcel constructor.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
