/*
 * Represents the strength part of a training, holding tips and exercise previews on top of the
 * cross-training name, description and equipment. It can be filled from a workout template and
 * deep-copied for clone(). Equality adds tips to the base comparison, and the Parcel layout
 * appends tips and then exercises after the base fields.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainingPartStrength extends TrainingPartCrossTraining {
    /**
     * Type key string for this kind of part.
     */
    public static final String TYPE = "strength";

    public static final Parcelable.Creator<TrainingPartStrength> CREATOR = new Parcelable.Creator<TrainingPartStrength>() {
        @Override
        public TrainingPartStrength createFromParcel(Parcel source) {
            return new TrainingPartStrength(source);
        }

        @Override
        public TrainingPartStrength[] newArray(int size) {
            return new TrainingPartStrength[size];
        }
    };

    @SerializedName("tips")
    private String tips;

    /**
     * Created on demand by getExercises; getExercise checks the raw field and returns null while
     * it is unset.
     */
    @SerializedName("exercises")
    private ArrayList<ExercisePreview> exercises;

    @Override
    public String getTips() {
        return tips;
    }

    @Override
    public ArrayList<ExercisePreview> getExercises() {
        if (exercises == null)
            exercises = new ArrayList<ExercisePreview>();
        return exercises;
    }

    @Override
    public ExercisePreview getExercise(ExercisePreview exercise) {
        if (exercises == null || exercise == null)
            return null;
        for (ExercisePreview currentExercise : exercises) {
            if (currentExercise.id == exercise.id) {
                return currentExercise;
            }
        }
        return null;
    }


    @Override
    public boolean isStartEnable(Training training) {
        return (super.isStartEnable(training) || !TextUtils.isEmpty(description));
    }

    @Override
    public TrainingPart clone() {
        return new TrainingPartStrength(this);
    }

	@Override
	public void copyOf(WorkoutTemplate template) {
		// Name and description come from the base call before tips; exercises are then added with
		// this part's equipment list, created by getEquipments if absent.
		super.copyOf(template);
		tips = template.getTips();
        addExercises(template.getExercises(), getEquipments());
	}

    @Override
    public boolean isEditable(boolean inTrainingDetailsScreen) {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // If the inherited check passes, o must be a TrainingPartStrength or the cast throws
        // ClassCastException; tips are the only extra field compared.
        if (!super.equals(o))
            return false;

        TrainingPartStrength that = (TrainingPartStrength) o;

        if (!StringUtils.equals(tips, that.tips))
            return false;

        return true;
    }

    public TrainingPartStrength() {
        // Marks no-argument instances with the STRENGTH type.
        this.type = TrainingPartType.STRENGTH;
    }

    public TrainingPartStrength(TrainingPartStrength t) {
        super(t);
        this.tips = t.tips;
        // The copy always has its own list, empty when the source had none, with each preview
        // duplicated so the original and the clone share no previews.
        this.exercises = new ArrayList<ExercisePreview>();
        if (t.exercises != null) {
            for (ExercisePreview exercisePreview : t.exercises) {
                this.exercises.add(new ExercisePreview(exercisePreview));
            }
        }
    }

    public TrainingPartStrength(Parcel in) {
        // Read order follows writeToParcel: base fields, tips, then exercises, even though the
        // fields are declared in a different order.
        super(in);
        this.tips = in.readString();
        this.exercises = new ArrayList<>();
        in.readList(exercises, ExercisePreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.tips);
        dest.writeList(this.exercises);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
