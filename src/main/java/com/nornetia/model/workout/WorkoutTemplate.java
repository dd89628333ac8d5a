/*
 * Base model for warm-up, cool-down, WOD and strength workout templates; it holds the shared name
 * and author and leaves tips, description, exercise and equipment lists and the background image
 * to the subclasses. Two static factories map a TrainingPartType to a concrete subclass, either
 * empty or rebuilt from marshalled Parcel bytes through that subclass's CREATOR. Parceling is
 * layered: BaseModel writes first, then name and author, then each subclass's own fields, and
 * reading must follow the same order.
 */
package com.nornetia.model.workout;

import android.os.Parcel;

import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.model.Author;
import com.nornetia.model.BaseModel;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public abstract class WorkoutTemplate extends BaseModel {
    @SerializedName("name")
    public String name;

    @SerializedName("author")
    public Author author;

    WorkoutTemplate() {}

    /**
     * Starts a new template owned by the logged-in user and named by TrainingPartJob.
     */
    WorkoutTemplate(TrainingPartType type) {
        super();

        author = User.getLoggedUser();
        name = TrainingPartJob.getTrainingPartName();
    }

    /**
     * Copies name by reference and author through clone(); a null author stays null.
     */
    WorkoutTemplate(WorkoutTemplate other) {
        super(other);

        name = other.name;

        if (other.author != null) {
            author = other.author.clone();
        }
    }

    /**
     * Uses the no-argument constructors, so name and author stay unset; a null type or any type
     * not listed returns null.
     */
    public static WorkoutTemplate createWorkoutTemplate(TrainingPartType type) {
        if (type != null) {
            switch (type) {
                case WARMUP:
                    return new WorkoutTemplateWarmup();

                case COOLDOWN:
                    return new WorkoutTemplateCoolDown();

                case WOD:
                    return new WorkoutTemplateWod();

                case STRENGTH:
                    return new WorkoutTemplateStrength();
            }
        }

        return null;
    }

    /**
     * The bytes must come from the matching subclass's writeToParcel, because unmarshall hands
     * them to that subclass's CREATOR; a null or unlisted type returns null without reading them.
     */
    public static WorkoutTemplate createWorkoutTemplate(TrainingPartType type, byte[] bytes) {
        if (type != null) {
            switch (type) {
                case WARMUP:
                    return ParcelableUtils.unmarshall(bytes, WorkoutTemplateWarmup.CREATOR);


                case COOLDOWN:
                    return ParcelableUtils.unmarshall(bytes, WorkoutTemplateCoolDown.CREATOR);

                case WOD:
                    return ParcelableUtils.unmarshall(bytes, WorkoutTemplateWod.CREATOR);

                case STRENGTH:
                    return ParcelableUtils.unmarshall(bytes, WorkoutTemplateStrength.CREATOR);
            }
        }

        return null;
    }

    @Override
    public abstract WorkoutTemplate clone();

    /**
     * True only when author is a UserPreview whose id matches the logged-in user's; any other
     * Author subtype or a null author gives false.
     */
    public boolean isMine() {
        return (author instanceof UserPreview && author.id == User.getLoggedUser().id);
    }

    public abstract String getTips();

    public boolean updateAvailable(boolean online) {
        return true;
    }

    /**
     * The warm-up, cool-down and strength templates return their stored list from getExercises, so
     * whatever TrainingPart.addExercises does to that list lands on the template itself.
     */
    public void addExercises(ArrayList<ExercisePreview> exercisePreviews,
            ArrayList<Equipment> equipments) {
        TrainingPart.addExercises(getExercises(), exercisePreviews, getDescription(), equipments);
    }

    public abstract ArrayList<ExercisePreview> getExercises();

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract ArrayList<Equipment> getEquipments();

    public abstract int getBackgroundResId();

    public String getName() {
        return name;
    }

    /**
     * BaseModel's check plus a null-safe name comparison through StringUtils; author is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        WorkoutTemplate other = (WorkoutTemplate) o;

        if (other == null) {
            return false;
        }

        if (!StringUtils.equals(name, other.name)) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads name, then author, in the order writeToParcel writes them after BaseModel's fields.
     */
    public WorkoutTemplate(Parcel source) {
        super(source);

        name = source.readString();

        author = source.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);

        dest.writeParcelable(author, flags);
    }
}
