/*
 * Exercise content for reps, weight, band and time. TrainingSet.build picks it for weight or band
 * combined with reps, with or without time. Each getter selects one field by passing a single true
 * flag to the inherited getValue, either for a DropSet or for an index into dropSets. The diff
 * methods compare suggested values with entered ones. Body-weight exercises get a "0" weight, in
 * suggested or entered values depending on grid mode.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

public class TrainingSetContentDurationRepWeightBand extends TrainingSetContentExercise {

    /**
     * The sixth getValue flag selects the weight. In the other getters, the first flag gives time,
     * the second remaining time, the fifth reps and the tenth band id. Each index overload reads
     * dropSets.get(dropPosition) and then behaves as its DropSet overload.
     */
    public String getWeight(int dropPosition) {
        return super.getValue(dropSets.get(dropPosition), false, false, false, false, false, true, false, false, false, false);
    }

    public String getWeight(DropSet dropSet) {
        return super.getValue(dropSet, false, false, false, false, false, true, false, false, false, false);
    }

    /**
     * Returns 0 unless both value holders exist and both weights are non-empty. The suggested
     * weight has its suggestion marking stripped before it and the entered weight go to
     * WeightUnits.computeDiff.
     */
    public float getWeightDiff(DropSet dropSet) {
        if (dropSet.values != null && dropSet.suggestedValues != null && !TextUtils.isEmpty(dropSet.values.weight) && !TextUtils.isEmpty(dropSet.suggestedValues.weight)) {
            return WeightUnits.computeDiff(StringUtils.getValueWithoutSuggestion(dropSet.suggestedValues.weight), dropSet.values.weight, false);
        }
        return 0;
    }

    public String getNbReps(int dropPosition) {
        return super.getValue(dropSets.get(dropPosition), false, false, false, false, true, false, false, false, false, false);
    }

    public String getNbReps(DropSet dropSet) {
        return super.getValue(dropSet, false, false, false, false, true, false, false, false, false, false);
    }

    /**
     * Suggested reps minus entered reps, as ints widened to float. For example, suggested 12 and
     * entered 10 give 2. The result is 0 when either value is missing or empty.
     */
    public float getNbRepsDiff(DropSet dropSet) {
        if (dropSet.values != null && dropSet.suggestedValues != null && !TextUtils.isEmpty(dropSet.values.nbReps) && !TextUtils.isEmpty(dropSet.suggestedValues.nbReps)) {
            return HelpUtils.toInt(StringUtils.getValueWithoutSuggestion(dropSet.suggestedValues.nbReps)) - HelpUtils.toInt(dropSet.values.nbReps);
        }
        return 0;
    }

    public String getBandId(int dropPosition) {
        return super.getValue(dropSets.get(dropPosition), false, false, false, false, false, false, false, false, false, true);
    }

    public String getBandId(DropSet dropSet) {
        return super.getValue(dropSet, false, false, false, false, false, false, false, false, false, true);
    }

    public String getTime(int dropPosition) {
        return super.getValue(dropSets.get(dropPosition), true, false, false, false, false, false, false, false, false, false);
    }

    public String getTime(DropSet dropSet) {
        return super.getValue(dropSet, true, false, false, false, false, false, false, false, false, false);
    }

    public String getRemainingTime(int dropPosition) {
        return super.getValue(dropSets.get(dropPosition), false, true, false, false, false, false, false, false, false, false);
    }

    public String getRemainingTime(DropSet dropSet) {
        return super.getValue(dropSet, false, true, false, false, false, false, false, false, false, false);
    }

    /**
     * Weight is only defaulted for body-weight exercises. With forceGrid the "0" goes into
     * suggestedValues, otherwise into values, and other exercises keep whatever the parent
     * constructor set.
     */
    public TrainingSetContentDurationRepWeightBand(ExercisePreview exercisePreview, boolean forceGrid) {
        super(exercisePreview, forceGrid);

        if (exercisePreview.isBodyWeight) {
            // Body weight exercises start with a zero weight
            if (forceGrid) {
                suggestedValues.weight = "0";
            }
            else {
                values.weight = "0";
            }
        }
    }

    /**
     * Converting constructor used by TrainingSet.build. It applies no body-weight default.
     */
    public TrainingSetContentDurationRepWeightBand(TrainingSetContentExercise tse) {
        super(tse);
    }

    public TrainingSetContentDurationRepWeightBand() {}

    /**
     * There are no extra fields, so reading the parent's layout restores the whole content.
     */
    public TrainingSetContentDurationRepWeightBand(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public TrainingSetContent clone(boolean isBodyWeight, boolean gridType) {
        TrainingSetContentDurationRepWeightBand copy = (TrainingSetContentDurationRepWeightBand) new TrainingSetContentDurationRepWeightBand().fillClone(this);
        if (isBodyWeight && !gridType && copy.suggestedValues.weight == null) {
            copy.values.weight = "0";
        }
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TrainingSetContentDurationRepWeightBand> CREATOR = new Parcelable.Creator<TrainingSetContentDurationRepWeightBand>() {
        public TrainingSetContentDurationRepWeightBand createFromParcel(Parcel source) {
            return new TrainingSetContentDurationRepWeightBand(source);
        }

        public TrainingSetContentDurationRepWeightBand[] newArray(int size) {
            return new TrainingSetContentDurationRepWeightBand[size];
        }
    };
}
