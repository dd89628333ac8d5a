/*
 * Represents the cool-down part of a training, adding tips and a list of exercise previews to the
 * name, description and equipment kept by the cross-training base. Fields can be filled from a
 * workout template, deep-copied for clone(), compared including tips, and written to and read from
 * a Parcel in a fixed order: base fields, then tips, then exercises.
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

public class TrainingPartCoolDown extends TrainingPartCrossTraining {
    /**
     * Type key string for this kind of part.
     */
    public static final String TYPE = "cooldown";

    public static final Parcelable.Creator<TrainingPartCoolDown> CREATOR = new Parcelable.Creator<TrainingPartCoolDown>() {
        @Override
        public TrainingPartCoolDown createFromParcel(Parcel source) {
            return new TrainingPartCoolDown(source);
        }

        @Override
        public TrainingPartCoolDown[] newArray(int size) {
            return new TrainingPartCoolDown[size];
        }
    };

    /**
     * Created on demand by getExercises; getExercise reads the field directly and returns null
     * while it is still unset.
     */
    @SerializedName("exercises")
    private ArrayList<ExercisePreview> exercises;

    @SerializedName("tips")
    private String tips;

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
        // Start is offered when the training bypasses start or when this part has a non-empty
        // description.
        return (super.isStartEnable(training) || !TextUtils.isEmpty(description));
    }

    @Override
    public TrainingPart clone() {
        return new TrainingPartCoolDown(this);
    }

    @Override
    public void copyOf(WorkoutTemplate template) {
        // The base call sets name and description first; the template's exercises are then added
        // together with this part's equipment list, which getEquipments creates if it is absent.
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
        // Once the inherited comparison passes, o must be a TrainingPartCoolDown or the cast
        // throws ClassCastException; only tips are compared on top of the base fields.
        if (!super.equals(o))
            return false;

        TrainingPartCoolDown that = (TrainingPartCoolDown) o;

        if (!StringUtils.equals(tips, that.tips))
            return false;

        return true;
    }

    public TrainingPartCoolDown() {
        // The no-argument constructor tags the instance as COOLDOWN so that instances built
        // without arguments carry the right type.
        this.type = TrainingPartType.COOLDOWN;
    }

    public TrainingPartCoolDown(TrainingPartCoolDown t) {
        super(t);
        this.tips = t.tips;
        // The copy always gets its own list, empty when the source had none, with each preview
        // duplicated, so clone() never shares previews with the original.
        this.exercises = new ArrayList<ExercisePreview>();
        if (t.exercises != null) {
            for (ExercisePreview exercisePreview : t.exercises) {
                this.exercises.add(new ExercisePreview(exercisePreview));
            }
        }
    }

    public TrainingPartCoolDown(Parcel in) {
        // Read order must mirror writeToParcel: superclass fields, then tips, then the exercise
        // list.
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
