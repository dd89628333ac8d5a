/*
 * Warm-up training part built on TrainingPartCrossTraining, with its own tips and exercise list.
 * Construction sets type to WARMUP. The copy constructor, the parcel methods, equals and copyOf
 * each run the parent's logic first and then handle tips and exercises. getExercises creates the
 * list on demand, so later changes go into the same stored list.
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

public class TrainingPartWarmup extends TrainingPartCrossTraining {
    /**
     * Same string as the WARMUP constant's key in TrainingPartType.
     */
    public static final String TYPE = "warmup";

    @SerializedName("tips")
    private String tips;

    @SerializedName("exercises")
    private ArrayList<ExercisePreview> exercises;

    /**
     * Creates the list on first call and returns the stored list itself, so anything callers add
     * is kept in this part.
     */
    @Override
    public ArrayList<ExercisePreview> getExercises() {
        if (exercises == null) {
            exercises = new ArrayList<>();
        }
        return exercises;
    }

    /**
     * Returns this part's own element whose id matches, not the argument. Returns null when the
     * list or the argument is null, or when nothing matches.
     */
    @Override
    public ExercisePreview getExercise(ExercisePreview cloneExercise) {
        if (exercises != null && cloneExercise != null) {
            for (ExercisePreview exercisePreview : exercises) {
                if (exercisePreview.id == cloneExercise.id) {
                    return exercisePreview;
                }
            }
        }
        return null;
    }

    @Override
    public String getTips() {
        return tips;
    }

    /**
     * A warm-up can also start when the parent rule fails, as long as a description is present.
     */
    @Override
    public boolean isStartEnable(Training t) {
        return super.isStartEnable(t) || !TextUtils.isEmpty(description);
    }

    @Override
    public TrainingPart clone() {
        return new TrainingPartWarmup(this);
    }

    /**
     * The parent copies first, then tips are replaced from the template and the template's
     * exercises are added through addExercises with this part's equipment list.
     */
    @Override
    public void copyOf(WorkoutTemplate workout) {
        super.copyOf(workout);
        tips = workout.getTips();
        addExercises(workout.getExercises(), this.getEquipments());
    }

    /**
     * Adds tips on top of the parent's comparison; the exercise list is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        if (!StringUtils.equals(tips, ((TrainingPartWarmup)obj).tips)) {
            return false;
        }

        return true;
    }

    public TrainingPartWarmup() {
        super();
        type = TrainingPartType.WARMUP;
    }

    /**
     * Exercises are deep-copied, so editing the clone's ExercisePreview objects leaves the source
     * unchanged.
     */
    public TrainingPartWarmup(TrainingPartWarmup src) {
        super(src);
        tips = src.tips;

        exercises = new ArrayList<>();
        if (src.exercises != null) {
            for (ExercisePreview exercisePreview : src.exercises) {
                exercises.add(new ExercisePreview(exercisePreview));
            }
        }
    }

    public static final Parcelable.Creator<TrainingPartWarmup> CREATOR = new Parcelable.Creator<TrainingPartWarmup>() {
        public TrainingPartWarmup createFromParcel(Parcel source) {
            return new TrainingPartWarmup(source);
        }

        public TrainingPartWarmup[] newArray(int size) {
            return new TrainingPartWarmup[size];
        }
    };

    /**
     * The parent's fields are read first, then tips and exercises, matching writeToParcel.
     */
    public TrainingPartWarmup(Parcel parcel) {
        super(parcel);
        tips = parcel.readString();
        exercises = new ArrayList<>();
        parcel.readList(exercises, ExercisePreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(tips);
        dest.writeList(exercises);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true whatever the argument.
     */
    @Override
    public boolean isEditable(boolean isAbstract) {
        return true;
    }
}
