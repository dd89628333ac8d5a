/*
 * Models one variation of a training part: a description, tips, a level, an optional leaderboard,
 * scores, exercises and equipment. It is filled by Gson, by parcels, or by a deep-copy constructor
 * that clones each nested object through its own copy constructor. consolidate brings identity,
 * leaderboard and scores over from another variation and leaves description, tips, level,
 * exercises and equipment untouched. Equality looks only at id and description.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainingPartVariation implements Parcelable, Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("description")
    public String description;

    @SerializedName("tips")
    public String tips;

    /**
     * Set to true by the no-arg constructor, and overwritten by consolidate from the model
     * variation.
     */
    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("level")
    public TrainingPartLevel level;

    @SerializedName("leaderboard")
    public TrainingLeaderBoard leaderboard;

    @SerializedName("scores")
    public ArrayList<TrainingPartScore> scores;

    /**
     * Starts as an empty list, so objects built with new always have a list to add to.
     */
    @Expose
    @SerializedName("exercises")
    public ArrayList<ExercisePreview> exercises = new ArrayList<>();

    @Expose
    @SerializedName("equipments")
    public ArrayList<Equipment> equipments;

    /**
     * A new variation is the default one, with a custom level named by the localized "custom"
     * string; this requires the MyApplication instance.
     */
    public TrainingPartVariation() {
        isDefault = true;
        level = new TrainingPartLevel();
        level.isCustom = true;
        level.name = MyApplication.getInstance().getResources().getString(R.string.custom);
    }

    /**
     * After this copy exercises is always a non-null list, while level, leaderboard, equipments
     * and scores stay null when the source's are null.
     */
    public TrainingPartVariation(TrainingPartVariation variation) {
        id = variation.id;
        description = variation.description;
        tips = variation.tips;
        isDefault = variation.isDefault;

        exercises = new ArrayList<>();
        if (variation.exercises != null) {
            for (ExercisePreview exercisePreview : variation.exercises) {
                exercises.add(new ExercisePreview(exercisePreview));
            }
        }

        if (variation.level != null) {
            level = new TrainingPartLevel(variation.level);
        }

        if (variation.leaderboard != null) {
            leaderboard = new TrainingLeaderBoard(variation.leaderboard);
        }

        if (variation.equipments != null) {
            equipments = new ArrayList<>();
            for (Equipment equipment : variation.equipments) {
                equipments.add(new Equipment(equipment));
            }
        }

        if (variation.scores != null) {
            scores = new ArrayList<>();
            for (TrainingPartScore score : variation.scores) {
                scores.add(new TrainingPartScore(score));
            }
        }

    }

    /**
     * Does nothing for null. The leaderboard is replaced only when the model has one, otherwise
     * the current one is kept. scores is always rebuilt, and becomes an empty list when the model
     * has none.
     */
    public void consolidate(TrainingPartVariation modelVariation) {
        if (modelVariation == null) {
            return;
        }

        isDefault = modelVariation.isDefault;
        id = modelVariation.id;

        if (modelVariation.leaderboard != null) {
            leaderboard = new TrainingLeaderBoard(modelVariation.leaderboard);
        }

        scores = new ArrayList<>();
        if (modelVariation.scores != null) {
            for (TrainingPartScore score : modelVariation.scores) {
                scores.add(new TrainingPartScore(score));
            }
        }
    }

    public boolean isCustomLevel() {
        return level != null && level.isCustom;
    }

    /**
     * Unlike isCustomLevel this does not check for null, so level must be set before it is called.
     */
    public long getLevelId() {
        return level.id;
    }

    /**
     * Only id and description are compared through StringUtils.equals, so variations that differ
     * only in exercises, level or scores are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!StringUtils.equals(id, ((TrainingPartVariation)obj).id)) {
            return false;
        }

        if (!StringUtils.equals(description, ((TrainingPartVariation)obj).description)) {
            return false;
        }

        return true;
    }

    public static final Creator<TrainingPartVariation> CREATOR = new Creator<TrainingPartVariation>() {
        public TrainingPartVariation createFromParcel(Parcel source) {
            return new TrainingPartVariation(source);
        }

        public TrainingPartVariation[] newArray(int size) {
            return new TrainingPartVariation[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them. Each list is created before readList
     * adds into it, so exercises, equipments and scores are never null after unparceling.
     */
    public TrainingPartVariation(Parcel parcel) {
        id = parcel.readString();
        description = parcel.readString();
        tips = parcel.readString();
        isDefault = parcel.readByte() == 1;

        exercises = new ArrayList<>();
        parcel.readList(exercises, ExercisePreview.class.getClassLoader());

        level = parcel.readParcelable(TrainingPartLevel.class.getClassLoader());
        leaderboard = parcel.readParcelable(TrainingLeaderBoard.class.getClassLoader());

        equipments = new ArrayList<>();
        parcel.readList(equipments, Equipment.class.getClassLoader());

        scores = new ArrayList<>();
        parcel.readList(scores, TrainingPartScore.class.getClassLoader());
    }

    /**
     * Write order must match the Parcel constructor's read order field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(tips);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeList(exercises);
        dest.writeParcelable(level, flags);
        dest.writeParcelable(leaderboard, flags);
        dest.writeList(equipments);
        dest.writeList(scores);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
