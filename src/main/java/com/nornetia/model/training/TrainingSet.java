/*
 * A training set holds a position, an ordered list of TrainingSetContent entries and a finished
 * flag, filled from JSON or a Parcel. The suggestion constructor copies a suggested set, cloning
 * each content with a body-weight flag and a grid flag and overwriting the rest durations.
 * build(part) then swaps each generic exercise content for a typed subclass, chosen from the value
 * types of the matching exercise in that part. Call build after the contents exist, because only
 * contents present at that moment get converted.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainingSet extends BaseModel {
    /**
     * Tag for the error logged when an exercise has no values_type.
     */
    private static final String TAG = LogUtils.makeLogTag(TrainingSet.class);

    @SerializedName("position")
    public int position;
    @SerializedName("sets")
    public ArrayList<TrainingSetContent> sets;

    /**
     * Stays false unless JSON or a Parcel sets it.
     */
    @SerializedName("finished")
    public boolean finished = false;

    public TrainingSet() {}

    /**
     * suggestions must be non-null, because both the super call and suggestions.sets read it. When
     * suggestions.sets is null or empty, sets stays null. exercisePreviewList is only read when
     * some content is a TrainingSetContentExercise.
     */
    public TrainingSet(ArrayList<ExercisePreview> exercisePreviewList, TrainingSet suggestions, int restDuration, boolean forceGrid) {
        super(suggestions);

        // Build the TrainingSetContents
        if (suggestions.sets != null && suggestions.sets.size() > 0) {
            this.sets = new ArrayList<>();

            // Add a copy of each suggested content
            for (TrainingSetContent trainingSetSchedule : suggestions.sets) {
                boolean isBodyWeight = false;
                // The first preview whose id equals the content's exerciseId gives the body-weight
                // flag. If no preview matches, the flag stays false.
                if (trainingSetSchedule instanceof TrainingSetContentExercise) {
                    // Find whether the exercise is a body weight one
                    for (int i = 0, size1 = exercisePreviewList.size(); i < size1; i++) {
                        ExercisePreview exercisePreview = exercisePreviewList.get(i);
                        if (exercisePreview.id == ((TrainingSetContentExercise) trainingSetSchedule).exerciseId) {
                            isBodyWeight = exercisePreview.isBodyWeight;
                            break;
                        }
                    }
                }
                // forceGrid reaches clone as its gridType argument, and each subclass decides how
                // to use it.
                TrainingSetContent copy = trainingSetSchedule.clone(isBodyWeight, forceGrid);
                this.sets.add(copy);

                // Rest durations come from restDuration and replace the copied ones. For example,
                // restDuration 90 sets both duration and remainingDuration to "90" on every rest
                // copy.
                if (copy instanceof TrainingSetContentRest) {
                    ((TrainingSetContentRest) copy).duration = Integer.toString(restDuration);
                    ((TrainingSetContentRest) copy).remainingDuration = Integer.toString(restDuration);
                }
            }
        }
    }

    /**
     * The part must list the exercises referenced by these contents. A content whose exerciseId
     * matches no exercise is left unchanged. Because every target class extends
     * TrainingSetContentExercise, calling build again converts already-typed contents again from
     * their current object.
     */
    public void build(TrainingPart part) {
        if (this.sets != null) {
            for (int i = 0, size = this.sets.size(); i < size; i++) {
                TrainingSetContent trainingSetContent = this.sets.get(i);

                // If this content is an exercise, convert it to the content type matching its values types
                if (trainingSetContent instanceof TrainingSetContentExercise) {
                    // Find the exercise
                    for (ExercisePreview trainingPartExercise : part.getExercises()) {
                        if (trainingPartExercise.id == ((TrainingSetContentExercise) trainingSetContent).exerciseId) {
                            // ValuesTypes are necessary
                            if (trainingPartExercise.valuesType != null) {
                                // The checks run in order and the first match wins, so the
                                // combination with three types is tested before the smaller ones.
                                // When no combination matches, the content keeps its current
                                // class.
                                if (trainingPartExercise.findElementTypes(ElementValueType.WEIGHT, ElementValueType.REPS, ElementValueType.TIME)
                                        || trainingPartExercise.findElementTypes(ElementValueType.BAND, ElementValueType.REPS, ElementValueType.TIME)
                                        || trainingPartExercise.findElementTypes(ElementValueType.BAND, ElementValueType.REPS)
                                        || trainingPartExercise.findElementTypes(ElementValueType.WEIGHT, ElementValueType.REPS)) {
                                    // remove(i) followed by add(i, ...) puts the converted content
                                    // back at the same index, so order and size are unchanged and
                                    // the loop bounds stay valid.
                                    sets.add(i, new TrainingSetContentDurationRepWeightBand((TrainingSetContentExercise) sets.remove(i)));
                                }
                                else if (trainingPartExercise.findElementTypes(ElementValueType.TIME, ElementValueType.DISTANCE, ElementValueType.ENERGY)) {
                                    sets.add(i, new TrainingSetContentDurationEnergyDistance((TrainingSetContentExercise) sets.remove(i)));
                                }
                                else if (trainingPartExercise.findElementTypes(ElementValueType.TIME, ElementValueType.DISTANCE)) {
                                    sets.add(i, new TrainingSetContentDurationDistance((TrainingSetContentExercise) sets.remove(i)));
                                }
                                else if (trainingPartExercise.findElementTypes(ElementValueType.TIME, ElementValueType.ENERGY)) {
                                    sets.add(i, new TrainingSetContentDurationEnergy((TrainingSetContentExercise) sets.remove(i)));
                                }
                                else if (trainingPartExercise.findElementTypes(ElementValueType.TIME)) {
                                    sets.add(i, new TrainingSetContentDuration((TrainingSetContentExercise) sets.remove(i)));
                                }
                            }
                            else {
                                // With no values_type, the content is not converted and only an
                                // error is logged.
                                LogUtils.LOGE(TAG, "Impossible to retrieve values_type field for exercise #" + trainingPartExercise.id);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads position, sets and finished in the order writeToParcel wrote them. sets is always
     * allocated, so it is non-null afterwards, and finished is decoded from the 0/1 byte.
     */
    public TrainingSet(Parcel in) {
        super(in);

        this.position = in.readInt();
        this.sets = new ArrayList<>();
        in.readList(this.sets, TrainingSetContent.class.getClassLoader());
        this.finished = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order, position then sets then finished, must match the Parcel constructor.
        dest.writeInt(this.position);
        dest.writeList(this.sets);
        dest.writeByte((byte) (this.finished ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TrainingSet> CREATOR = new Parcelable.Creator<TrainingSet>() {
        public TrainingSet createFromParcel(Parcel source) {
            return new TrainingSet(source);
        }

        public TrainingSet[] newArray(int size) {
            return new TrainingSet[size];
        }
    };
}
