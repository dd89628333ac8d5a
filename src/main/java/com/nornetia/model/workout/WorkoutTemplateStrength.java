/*
 * Strength workout template that adds tips, a description, a list of exercise previews and a list
 * of equipment to the shared name and author. clone() goes through the private copy constructor,
 * which duplicates every list element. The getters lazily create empty lists. Parceling appends
 * the four fields after WorkoutTemplate's data in one fixed order, and CREATOR lets
 * WorkoutTemplate.createWorkoutTemplate rebuild a strength template from bytes.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.R;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WorkoutTemplateStrength extends WorkoutTemplate {
    @SerializedName("tips")
    private String tips;

    @SerializedName("description")
    private String description;

    @SerializedName("exercises")
    private ArrayList<ExercisePreview> exercises;

    @SerializedName("equipments")
    private ArrayList<Equipment> equipments;

    public WorkoutTemplateStrength() {
        super();
    }

    public WorkoutTemplateStrength(TrainingPartType type) {
        super(type);
    }

    /**
     * The copy is deep: each ExercisePreview and Equipment is rebuilt through its copy
     * constructor. exercises always ends up as a non-null list, while equipments remains null if
     * the source's was null and is filled in later by getEquipments.
     */
    private WorkoutTemplateStrength(WorkoutTemplateStrength other) {
        super(other);

        tips = other.tips;
        description = other.description;

        exercises = new ArrayList<ExercisePreview>();

        if (other.exercises != null) {
            for (ExercisePreview exercisePreview : other.exercises) {
                exercises.add(new ExercisePreview(exercisePreview));
            }
        }

        if (other.equipments != null) {
            equipments = new ArrayList<Equipment>();

            for (Equipment equipment : other.equipments) {
                equipments.add(new Equipment(equipment));
            }
        }
    }

    @Override
    public WorkoutTemplate clone() {
        return new WorkoutTemplateStrength(this);
    }

    /**
     * Lazy creation means callers never receive null, and the returned list is the field itself,
     * so additions made by callers persist in the template.
     */
    @Override
    public ArrayList<Equipment> getEquipments() {
        if (equipments == null) {
            equipments = new ArrayList<Equipment>();
        }

        return equipments;
    }

    @Override
    public ArrayList<ExercisePreview> getExercises() {
        if (exercises == null) {
            exercises = new ArrayList<ExercisePreview>();
        }

        return exercises;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getTips() {
        return tips;
    }

    /**
     * Equality adds tips and description to the name check; the exercise and equipment lists are
     * ignored, so templates that differ only in their lists compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        WorkoutTemplateStrength other = (WorkoutTemplateStrength) o;

        if (other == null) {
            return false;
        }

        if (!StringUtils.equals(tips, other.tips)) {
            return false;
        }

        if (!StringUtils.equals(description, other.description)) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The lists are allocated before readList fills them, so both are non-null after unparceling.
     */
    public WorkoutTemplateStrength(Parcel source) {
        super(source);

        tips = source.readString();
        description = source.readString();

        exercises = new ArrayList<ExercisePreview>();
        source.readList(exercises, ExercisePreview.class.getClassLoader());

        equipments = new ArrayList<Equipment>();
        source.readList(equipments, Equipment.class.getClassLoader());
    }

    /**
     * The sequence tips, description, exercises, equipments must stay in step with the Parcel
     * constructor, or reading shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(tips);
        dest.writeString(description);
        dest.writeList(exercises);
        dest.writeList(equipments);
    }

    public static final Parcelable.Creator<WorkoutTemplateStrength> CREATOR
            = new Parcelable.Creator<WorkoutTemplateStrength>() {
        @Override
        public WorkoutTemplateStrength createFromParcel(Parcel source) {
            return new WorkoutTemplateStrength(source);
        }

        @Override
        public WorkoutTemplateStrength[] newArray(int size) {
            return new WorkoutTemplateStrength[size];
        }
    };

    @Override
    public int getBackgroundResId() {
        return R.drawable.template_strenght_background;
    }
}
