/*
 * Abstract base for cross-training style parts that keeps a name, a description and an equipment
 * list. It decides which actions are offered from the training's byPassStart flag. It also
 * provides field-wise equality, a deep copy constructor and Parcel support that subclasses extend
 * by calling super first and appending their own fields.
 */
package com.nornetia.model.training;

import android.os.Parcel;

import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public abstract class TrainingPartCrossTraining extends TrainingPart {
    @SerializedName("equipments")
    private ArrayList<Equipment> equipments;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    String description;

    public abstract String getTips();

    @Override
    public boolean equals(Object o) {
        // After the inherited check passes, o is cast to this class, so it must be a
        // TrainingPartCrossTraining or a ClassCastException follows.
        if (!super.equals(o))
            return false;

        TrainingPartCrossTraining that = (TrainingPartCrossTraining) o;

        if (!StringUtils.equals(name, that.name))
            return false;
        if (!StringUtils.equals(description, that.description))
            return false;

        return true;
    }

    @Override
    public ArrayList<Equipment> getEquipments() {
        if (equipments == null) {
            equipments = new ArrayList<Equipment>();
        }
        return equipments;
    }

    /**
     * Copies only name and description; subclasses call this first and then take tips and
     * exercises from the same template.
     */
    public void copyOf(WorkoutTemplate template) {
        name = template.name;
        description = template.getDescription();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription(boolean withEquipments) {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isStartEnable(Training training) {
        // Start is offered only when byPassStart is set, while resume and delete are offered only
        // when it is not, so the two groups never appear together.
        return training.byPassStart;
    }

    @Override
    public boolean isFinishEnable(Training training) {
        // Finish and the two score checks below are false for every cross-training part.
        return false;
    }

    @Override
    public boolean isResumeEnable(Training training) {
        return !training.byPassStart;
    }

    @Override
    public boolean isSetScoreEnable(Training training) {
        return false;
    }

    @Override
    public boolean isSetScoreDone(Training training) {
        return false;
    }

    @Override
    public boolean isDeleteEnable(Training training) {
        return !training.byPassStart;
    }

    TrainingPartCrossTraining() {
    }

    TrainingPartCrossTraining(TrainingPartCrossTraining t) {
        super(t);
        this.name = t.name;
        this.description = t.description;

        // Each equipment entry is duplicated so the copy and the source never share Equipment
        // objects.
        if (t.equipments != null) {
            equipments = new ArrayList<Equipment>();
            for (Equipment equipment : t.equipments) {
                equipments.add(new Equipment(equipment));
            }
        }
    }

    /**
     * Read order must match writeToParcel: superclass fields, name, description, then equipments.
     */
    public TrainingPartCrossTraining(Parcel in) {
        super(in);
        this.name = in.readString();
        this.description = in.readString();
        this.equipments = new ArrayList<>();
        in.readList(equipments, Equipment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeList(this.equipments);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
