/*
 * A WOD workout template that holds a leaderboard flag, score types, a timer and a list of
 * variations. Its description, tips, exercises, equipments and level come from the variation that
 * TrainingPartWod.getVariation picks from that list. Level, score and editability queries go to
 * TrainingPartWod static helpers. For parcelling, writeToParcel and the Parcel constructor must
 * move fields in the same order: superclass fields, leaderboard byte, score-type presence byte and
 * names, variations, then timer. clone goes through a private copy constructor that copies
 * variations and timer instead of sharing them.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.R;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.model.exercise.Equipment;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.training.TrainingPartLevel;
import com.nornetia.model.training.TrainingPartScoreType;
import com.nornetia.model.training.TrainingPartTimer;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPartVariation;
import com.nornetia.model.training.TrainingPartWod;
import com.nornetia.model.user.User;
import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorkoutTemplateWod extends WorkoutTemplate {

	/**
	 * May be null; the parcel marks this with a presence byte, and equals replaces null with an
	 * empty list on both compared objects.
	 */
	@SerializedName("score_types")
	public ArrayList<TrainingPartScoreType> scoreTypes;

	// Variations
	@SerializedName("variations")
	public ArrayList<TrainingPartVariation> variations;

	// Timer
	@SerializedName("timer")
	public TrainingPartTimer timer;

	@SerializedName("has_leaderboard")
	public boolean hasLeaderBoard;

	/**
	 * Starts with one blank variation and a timer, so the variations list is not empty and timer
	 * is non-null.
	 */
	public WorkoutTemplateWod() {
		this.variations = new ArrayList<>();
		if (variations.size() == 0) {
			variations.add(new TrainingPartVariation());
		}

		timer = new TrainingPartTimer();
	}

	/**
	 * Reads fields in the order writeToParcel writes them; changing one side without the other
	 * shifts every later read.
	 */
	public WorkoutTemplateWod(Parcel in) {
		super(in);
		variations = new ArrayList<>();
		hasLeaderBoard = in.readByte() == 1;

		// Presence byte 1 means a list of enum names follows; valueOf throws
		// IllegalArgumentException for a name that matches no TrainingPartScoreType constant.
		if(in.readByte() == 1) {
			scoreTypes = new ArrayList<>();
			List<String> scoreTypesString = new ArrayList<>();
			in.readList(scoreTypesString, null);
			for (String scoreTypeString : scoreTypesString) {
				scoreTypes.add(TrainingPartScoreType.valueOf(scoreTypeString));
			}
		}

		variations = new ArrayList<>();
		// Variations need their own class loader to be unparcelled; timer comes back null if null
		// was written.
		in.readList(variations, TrainingPartVariation.class.getClassLoader());
		timer = in.readParcelable(TrainingPartTimer.class.getClassLoader());
	}

	/**
	 * Starts with an empty variation list, the logged-in user as author and a name from
	 * TrainingPartJob; score types and timer stay null.
	 */
	public WorkoutTemplateWod(TrainingPartType trainingPartType) {
		this.variations = new ArrayList<>();
		this.author  = User.getLoggedUser();
		this.name = TrainingPartJob.getTrainingPartName();
	}

	/**
	 * Score types go into a new list, and each variation and the timer go through their copy
	 * constructors; null score types and timer stay null, while a null variation list becomes
	 * empty.
	 */
	private WorkoutTemplateWod(WorkoutTemplateWod original) {
		super(original);
		this.variations = new ArrayList<>();
		this.hasLeaderBoard = original.hasLeaderBoard;
		if (original.scoreTypes != null) {
			this.scoreTypes = new ArrayList<>();
			this.scoreTypes.addAll(original.scoreTypes);
		}
		if (original.variations != null) {
			this.variations = new ArrayList<>();
			for (TrainingPartVariation item: original.variations) {
				this.variations.add(new TrainingPartVariation(item));
			}
		}
		if (original.timer != null) {
			this.timer = new TrainingPartTimer(original.timer);
		}
	}

	// CREATOR
	public static final Parcelable.Creator<WorkoutTemplateWod> CREATOR = new Parcelable.Creator<WorkoutTemplateWod>() {
		// Rebuilds an instance through the Parcel constructor.
		public WorkoutTemplateWod createFromParcel(Parcel in) {
			return new WorkoutTemplateWod(in);
		}

		public WorkoutTemplateWod[] newArray(int size) {
			return new WorkoutTemplateWod[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public WorkoutTemplate clone() {
		return new WorkoutTemplateWod(this);
	}

	@Override
	public int getBackgroundResId() {
		return R.drawable.template_wod_background;
	}

	/**
	 * Returns true only if the caller passed true and the current variation's level is custom;
	 * with no variation or level the flag passes through. Example: true with a non-custom level
	 * gives false.
	 */
	@Override
	public boolean updateAvailable(boolean hasCustomLevel) {
		TrainingPartVariation variation = getVariation();
		if (variation != null && variation.level != null) {
			if (hasCustomLevel && variation.level.isCustom ) {
				hasCustomLevel = true;
			} else {
				hasCustomLevel = false;
			}
		}
		return hasCustomLevel;
	}

	@Override
	public String getDescription() {
		TrainingPartVariation variation = getVariation();
		if (variation != null) {
			return variation.description;
		}
		return null;
	}

	@Override
	public void setDescription(String description) {
		TrainingPartVariation variation = getVariation();
		if (variation != null) {
			variation.description = description;
		}
	}

	@Override
	public String getTips() {
		TrainingPartVariation variation = getVariation();
		if (variation != null) {
			return variation.tips;
		}
		return null;
	}

	/**
	 * Creates the list on first use so callers can add to it; returns null only when there is no
	 * current variation.
	 */
	@Override
	public ArrayList<ExercisePreview> getExercises() {
		TrainingPartVariation variation = getVariation();
		if (variation != null) {
			if (variation.exercises == null) {
				variation.exercises = new ArrayList<>();
			}
			return variation.exercises;
		}
		return null;
	}

	// WOD ------------------------------------------------------------------------------------------------

	// Score types
	public int getScoreTypeValue() {
		// Takes the first value of the helper's array, or -1 when the helper returns null or an
		// empty array.
		int[] scoreTypesValue = TrainingPartWod.getScoreTypesValue(scoreTypes);
		return scoreTypesValue != null && scoreTypesValue.length > 0 ? scoreTypesValue[0] : -1;
	}

	/**
	 * Clears the existing list in place, or creates one, before the helper fills it.
	 */
	public void setScoreTypesValue(int[] value) {
		if (scoreTypes != null) {
			scoreTypes.clear();
		} else {
			scoreTypes = new ArrayList<>();
		}
		TrainingPartWod.setScoreTypesValue(value, scoreTypes);
	}

	public void setScoreTypeValue(int value) {
		if (scoreTypes != null) {
			scoreTypes.clear();
		} else {
			scoreTypes = new ArrayList<>();
		}
		TrainingPartWod.setScoreTypesValue(new int[]{ value }, scoreTypes);
	}

	public ArrayList<String> getLevelsString() {
		return TrainingPartWod.getLevelsString(variations);
	}

	public ArrayList<Integer> getLevelsValue() {
		return TrainingPartWod.getLevelsValue(variations);
	}

	/**
	 * Parses the variation's id string with HelpUtils.toLong; returns -1 when there is no
	 * variation or the id is empty.
	 */
	public long getCurrentVariationId() {
		TrainingPartVariation variation = getVariation();
		return variation != null && !TextUtils.isEmpty(variation.id) ? HelpUtils.toLong(variation.id) : -1;
	}

	public TrainingPartVariation getVariation() {
		return TrainingPartWod.getVariation(variations);
	}

	/**
	 * Sets isDefault on each variation whose level id equals levelId and clears it on the rest;
	 * every variation needs a non-null level or this throws NullPointerException.
	 */
	public void setVariation(int levelId) {
		if (variations != null) {
			for (TrainingPartVariation variation: variations) {
				variation.isDefault = levelId == variation.level.id;
			}
		}
	}

	public TrainingPartLevel getLevel() {
		TrainingPartVariation variation = getVariation();
		if (variation != null) {
			return variation.level;
		}
		return null;
	}

	@Override
	public ArrayList<Equipment> getEquipments() {
		TrainingPartVariation variation = getVariation();
		if (variation != null) {
			if (variation.equipments == null) {
				variation.equipments = new ArrayList<>();
			}
			return variation.equipments;
		}
		return null;
	}

	public boolean isScoreEditable() {
		return TrainingPartWod.isScoreEditable(variations);
	}

	public boolean isLevelEditable() {
		return TrainingPartWod.isLevelEditable(variations);
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}

		WorkoutTemplateWod otherWod = (WorkoutTemplateWod) o;
		if (otherWod  == null) {
			return false;
		}

		if (timer != null && !timer.equals(otherWod.timer)) {
			return false;
		} else if (timer == null && otherWod.timer != null) {
			return false;
		}

		// Null score types become empty lists on both objects, so null and empty compare equal and
		// equals mutates its argument.
		if (scoreTypes == null) {
			scoreTypes = new ArrayList<>();
		}

		if (otherWod.scoreTypes == null) {
			otherWod.scoreTypes = new ArrayList<>();
		}

		// Needs the same size, and each of the other's types must be found in this list by
		// identity, so order is ignored: [A, B] matches [B, A].
		if (scoreTypes.size() != otherWod.scoreTypes.size()) {
			return false;
		} else {
			for (TrainingPartScoreType scoreType: otherWod.scoreTypes) {
				boolean scoreTypeFounded = false;
				for (TrainingPartScoreType currentScoreType: scoreTypes) {
					if (currentScoreType == scoreType) {
						scoreTypeFounded = true;
						break;
					}
				}
				if (!scoreTypeFounded) return false;
			}
		}
		// Only the current variations are compared; both being null counts as equal.
		TrainingPartVariation currentVariation = getVariation();
		TrainingPartVariation newVariation = otherWod.getVariation();
		if (currentVariation == null && newVariation != null) {
			return false;
		} else if (currentVariation != null && newVariation == null) {
			return false;
		} else if (currentVariation != null && newVariation != null) {
			if (!currentVariation.equals(newVariation)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (hasLeaderBoard ? 1 : 0));

		// Enum values are written as their names behind a presence byte, so a null list and an
		// empty list stay distinct.
		if (scoreTypes != null) {
			dest.writeByte((byte) 1);
			List<String> scoreTypesString = new ArrayList<>();
			for (TrainingPartScoreType type : scoreTypes) {
				scoreTypesString.add(type.name());
			}
			dest.writeList(scoreTypesString);
		} else {
			dest.writeByte((byte) 0);
		}
		dest.writeList(variations);
		dest.writeParcelable(timer, flags);
	}
}
