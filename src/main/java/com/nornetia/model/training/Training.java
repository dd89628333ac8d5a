/*
 * Full training built on TrainingPreview, adding its parts, a feed id, an alternatives flag and an
 * update flag, with Parcel support and a copy constructor that deep-copies the parts.
 * getLeaderboards collects one resume per cross-training WOD part that has a leaderboard. The
 * consolidate methods either take the can* flags from another Training or replace the parts with a
 * given list. equals compares the parent's fields, updateNextWorkouts and the parts.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Training extends TrainingPreview {

    public static final String TYPE = "training";

    public static final Parcelable.Creator<Training> CREATOR = new Parcelable.Creator<Training>() {
        @Override
        public Training createFromParcel(Parcel source) {
            return new Training(source);
        }

        @Override
        public Training[] newArray(int size) {
            return new Training[size];
        }
    };

    @SerializedName("update_next_workouts")
    public boolean updateNextWorkouts;

    @SerializedName("training")
	public TrainingParts training;

    @SerializedName("feed_id")
	public String newsFeedId;

    @SerializedName("is_alternatives_unlocked")
    public boolean isAlternativesUnlocked;

    public ArrayList<TrainingLeaderBoardResume> getLeaderboards() {
        ArrayList<TrainingLeaderBoardResume> leaderBoards = new ArrayList<>();

        // Returns an empty list, never null, when there are no parts or the training is not
        // cross-training.
        if (training == null || training.parts == null || !isCrossTraining()) {
            return leaderBoards;
        }

        for (TrainingPart part : training.parts) {
            if (part instanceof TrainingPartWod) {
                TrainingPartWod partWod = (TrainingPartWod) part;

                if (partWod.hasLeaderBoard) {
                    // Each resume takes its part id, origin flag and leaderboard from the part's
                    // current variation, and its name, score and level type from the part itself.
                    TrainingPartVariation variation = partWod.getVariation();

                    leaderBoards.add(new TrainingLeaderBoardResume(
                            variation.leaderboard.getPartId(),
                            part.getName(),
                            partWod.score,
                            variation.leaderboard.isPartIdFromTrainingPart(),
                            variation.leaderboard,
                            partWod.levelType
                    ));
                }
            }
        }

        return leaderBoards;
    }

    /**
     * Copies only the six can* capability flags from other; a null other leaves this unchanged.
     */
    public void consolidate(Training other) {
        if (other == null) {
            return;
        }

        canAddSet = other.canAddSet;
        canAddDropSet = other.canAddDropSet;
        canReplaceExercise = other.canReplaceExercise;
        canAddExercise = other.canAddExercise;
        canAddPart = other.canAddPart;
        canUpdateTrainingPartDescription = other.canUpdateTrainingPartDescription;
    }

    public void consolidate(TrainingPartsList parts) {
        // Always replaces training with a new TrainingParts; a non-null list is copied into a
        // fresh ArrayList, so later adds or removals on parts do not reach it.
        this.training = new TrainingParts();
        if (parts != null) {
            this.training.parts = new ArrayList();
            this.training.parts.addAll(parts);
        }
    }

    public Training() {}

	public Training(TrainingPreview trainingPreview) {
		super(trainingPreview);
	}

    public Training(Training training) {
        super(training);

        this.isAlternativesUnlocked = training.isAlternativesUnlocked;
        // Copies the parts through the TrainingParts copy constructor instead of sharing them.
        if (training.training != null) {
            this.training = new TrainingParts(training.training);
        }
        this.newsFeedId = training.newsFeedId;
    }

	public boolean isEmpty() {
		return this.training == null || this.training.parts == null || this.training.parts.size() == 0;
	}

    public boolean canBeReported() {
        if (!isVideoClass()) {
            return false;
        }
        if (this.author instanceof ClubPreview) {
            return true;
        } else if (this.author instanceof UserPreview) {
            // Returns false when the author's id matches the logged-in user's id.
            return ((UserPreview) this.author).id != User.getLoggedUser().id;
        }

        return false;
    }

	/**
	 * Only another Training can be equal. A null training equals only another null training.
	 */
	@Override
    public boolean equals(Object o) {
        if (!(o instanceof Training) || !super.equals(o)) {
            return false;
        }

        Training training2 = (Training) o;

        // isAlternativesUnlocked and newsFeedId take no part in equality.
        if (updateNextWorkouts != training2.updateNextWorkouts) {
            return false;
        }

        if (training == null && training2.training != null) {
            return false;
        } else if (training != null && !training.equals(training2.training)) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Training(Parcel in){
        super(in);

        // Reads after the parent's fields in the same order writeToParcel writes them:
        // alternatives byte, parts, feed id.
        isAlternativesUnlocked = in.readByte() == 1;
        training = in.readParcelable(TrainingParts.class.getClassLoader());
        newsFeedId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isAlternativesUnlocked ? 1 : 0));
        dest.writeParcelable(training, flags);
        dest.writeString(newsFeedId);
    }
}
