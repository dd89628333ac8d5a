/*
 * Models one exercise entry inside a training set. An entry holds the performed values, the
 * suggested targets, per-entry flags, notes, drop sets and a timer state, and is carried both as
 * Gson JSON and as an Android Parcel. Display getters all run through one private getValue that
 * prefers the performed value and falls back to a formatted suggestion, while the diff methods
 * subtract performed from suggested. consolidate and fillClone rebuild an entry from another one,
 * and getTrainingSetContentExercise picks the concrete subclass from the exercise type. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.DistanceUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.TimerState;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainingSetContentExercise extends TrainingSetContent
{
	public static final String TYPE = "exercise";

	public static final String VALUES = "values";

	@SerializedName("type")
	private String type = TYPE;

	@SerializedName("exercise_id")
	public long exerciseId;

	/**
	 * Performed values. Getters read these first and use suggestedValues only when the chosen
	 * field is empty.
	 */
	@SerializedName("values")
	public ExerciseValue values;

	@SerializedName("suggested_values")
	public ExerciseValue suggestedValues;

	@SerializedName("is_warm_up")
	private boolean isWarmUp;

	@SerializedName("is_add")
	private boolean isAdd;

	@SerializedName("notes")
	public String notes;

	@SerializedName("tips")
	public String tips;

	@SerializedName("is_record")
    public boolean isRecord;

	/**
	 * Must stay non-null, because writeToParcel calls getValue on it.
	 */
	@SerializedName("timer_state")
	public TimerState timerState = TimerState.IDLE;

	@SerializedName("started_at")
	public long startedAt;

	@SerializedName("set_type")
	public SetType setType;

	@SerializedName("drop_sets")
	public ArrayList<DropSet> dropSets;

	/**
	 * Has no serialized name and is not written to the parcel, so it comes back false after a
	 * parcel round trip.
	 */
	public boolean isNotesExpand;

	/**
	 * Only the id is set, so values, suggestedValues and dropSets stay null until assigned.
	 */
	public TrainingSetContentExercise()
	{
		this.id = HelpUtils.generateUniqueInteger();
	}

	/**
	 * Builds a fresh entry for an exercise with a new id, empty performed and suggested values, no
	 * drop sets, isAdd set and the standard set type.
	 */
	public TrainingSetContentExercise(ExercisePreview exercisePreview, boolean keepOrder)
	{
		this.id = HelpUtils.generateUniqueInteger();
		this.exerciseId = exercisePreview.id;
		this.dropSets = null;
		this.values = new ExerciseValue();
		this.suggestedValues = new ExerciseValue();

		this.isWarmUp = false;
		this.isAdd = true;
		this.isRecord = false;

		this.setType = SetType.STANDARD;
	}

	/**
	 * Shallow copy: values (unless null), suggestedValues and dropSets are the same objects as in
	 * the source, so changing them through one entry changes both. A null values becomes an empty
	 * ExerciseValue, and a null set type becomes STANDARD.
	 */
	public TrainingSetContentExercise(TrainingSetContentExercise ex)
	{
		super(ex);
		this.exerciseId = ex.exerciseId;
		this.values = ex.values == null ? new ExerciseValue() : ex.values;
		this.suggestedValues = ex.suggestedValues;
		this.isWarmUp = ex.isWarmUp;
		this.isAdd = ex.isAdd;
		this.notes = ex.notes;
		this.tips = ex.tips;
		this.isRecord = ex.isRecord;
		this.type = ex.type;
		this.timerState = ex.timerState;
		this.startedAt = ex.startedAt;
		this.setType = ex.setType;
		this.setTypeNotNull();
		this.dropSets = ex.dropSets;
	}

	/**
	 * Mirrors writeToParcel field by field. Each optional value is preceded by an int marker, 1
	 * meaning present and 0 meaning absent.
	 */
	public TrainingSetContentExercise(Parcel in)
	{
		super(in);
		this.exerciseId = in.readLong();
		if(in.readInt() == 1)
			this.values = in.readParcelable(ExerciseValue.class.getClassLoader());
		if(in.readInt() == 1)
			this.suggestedValues = in.readParcelable(ExerciseValue.class.getClassLoader());

		this.isWarmUp = in.readByte() == 1;
		this.isAdd = in.readByte() == 1;
		this.notes = in.readString();
		this.tips = in.readString();
		this.isRecord = in.readByte() == 1;
		// The set type integer is present only when the marker byte is 1. Otherwise setType stays
		// null until setTypeNotNull turns it into STANDARD.
		if(in.readByte() == 1)
            this.setType = SetType.fromInteger(in.readInt());
		this.setTypeNotNull();
		// dropSets is always a list after this constructor, possibly empty, even if it was null
		// when written.
		this.dropSets = new ArrayList<>();
		in.readList(this.dropSets, DropSet.class.getClassLoader());
		this.timerState = TimerState.fromInteger(in.readInt());
		this.startedAt = in.readLong();
	}

	public static final Parcelable.Creator<TrainingSetContentExercise> CREATOR = new Parcelable.Creator<TrainingSetContentExercise>()
	{
		@Override
		public TrainingSetContentExercise createFromParcel(Parcel in)
		{
			return new TrainingSetContentExercise(in);
		}

		@Override
		public TrainingSetContentExercise[] newArray(int size)
		{
			return new TrainingSetContentExercise[size];
		}
	};

	/**
	 * Rebuilds this entry after its exercise is swapped from oldExercisePreview to
	 * newExercisePreview. It copies the flags, notes and tips from oldExercise and rebuilds its
	 * drop sets. Suggestions are copied only when keepSuggestions is set, and then adjusted to
	 * what the new exercise supports. id and exerciseId are left untouched.
	 */
	public void consolidate(final boolean keepSuggestions, final TrainingSetContentExercise newExercise, final ExercisePreview newExercisePreview, final TrainingSetContentExercise oldExercise, final ExercisePreview oldExercisePreview, final boolean hasRepRanges)
	{
		this.isWarmUp = oldExercise.isWarmUp;
		this.isAdd = oldExercise.isAdd;
		this.notes = oldExercise.notes;
		this.tips = oldExercise.tips;
		if(oldExercise.dropSets != null)
		{
			this.dropSets = new ArrayList<>();
			for(DropSet dropset : oldExercise.dropSets)
                this.dropSets.add(new DropSet(dropset, keepSuggestions, newExercisePreview, oldExercisePreview, hasRepRanges));
		}
		// The old set type survives only when the new exercise is not bodyweight and newExercise
		// is a TrainingSetContentDurationRepWeightBand. Every other case resets it to STANDARD.
		if(!newExercisePreview.isBodyWeight && (newExercise instanceof TrainingSetContentDurationRepWeightBand))
			this.setType = oldExercise.setType;
		else
			this.setType = SetType.STANDARD;
		this.setTypeNotNull();
		if(oldExercise.suggestedValues != null && keepSuggestions)
			this.suggestedValues = new ExerciseValue(oldExercise.suggestedValues);
		else
			this.suggestedValues = new ExerciseValue();

		// This runs after the copy above, so the suggested weight never survives: it becomes "0"
		// for a bodyweight exercise and null otherwise.
		if(newExercisePreview.isBodyWeight)
			this.suggestedValues.weight = "0";
		else
			this.suggestedValues.weight = null;
		// Without a unilateral notion the flag is cleared. With one, an empty flag defaults to "0"
		// and a set one is kept.
		if(!newExercisePreview.isExerciseWithUnilateralNotion())
			this.suggestedValues.isUnilateral = null;
		else if(TextUtils.isEmpty(this.suggestedValues.isUnilateral))
			this.suggestedValues.isUnilateral = "0";
		if(!newExercisePreview.isExerciseWithTempoNotion())
			this.suggestedValues.delay = null;

		// Performed values are replaced only without rep ranges. With rep ranges, the current
		// values are kept as they are.
		if(!hasRepRanges)
		{
			if(oldExercise.values != null && keepSuggestions)
				this.values = new ExerciseValue(oldExercise.values);
			else
				this.values = new ExerciseValue();
			if(!newExercisePreview.isExerciseWithUnilateralNotion())
				this.values.isUnilateral = null;
			if(!newExercisePreview.isExerciseWithTempoNotion())
				this.values.delay = null;
		}
	}

	public String getTime()
	{
		return getTime(false);
	}

	/**
	 * With silent set, performed values are skipped and the raw, unformatted suggestion is
	 * returned.
	 */
	private String getTime(final boolean silent)
	{
		return getValue(true, false, false, false, false, false, false, false, false, false, false, silent);
	}

	public String getRemainingTime()
	{
		return getRemainingTime(false);
	}

	private String getRemainingTime(final boolean silent)
	{
		return getValue(false, true, false, false, false, false, false, false, false, false, false, silent);
	}

	/**
	 * Suggested minus performed, with the suggestion stripped by getValueWithoutSuggestion before
	 * conversion. The result is 0 when either side is missing or empty.
	 */
	public float getTimeDiff()
	{
		float delta = 0;

		if(this.values != null && this.suggestedValues != null)
		{
			if(!TextUtils.isEmpty(this.values.time) && !TextUtils.isEmpty(this.suggestedValues.time))
                delta = HelpUtils.toInt(StringUtils.getValueWithoutSuggestion(this.suggestedValues.time)) - HelpUtils.toInt(this.values.time);
		}

		return delta;
	}

	public String getDistance()
	{
		return getDistance(false);
	}

	private String getDistance(final boolean silent)
	{
		return getValue(false, false, true, false, false, false, false, false, false, false, false, silent);
	}

	public float getDistanceDiff()
	{
		float delta = 0;

		// Passes each side's isMeters flag so that DistanceUnits can compare values given in
		// different units.
		if(this.values != null && this.suggestedValues != null && !TextUtils.isEmpty(this.values.distance) && !TextUtils.isEmpty(this.suggestedValues.distance))
        	delta = DistanceUnits.computeDiff(StringUtils.getValueWithoutSuggestion(this.suggestedValues.distance), this.values.distance, HelpUtils.toBoolean(this.suggestedValues.isMeters), HelpUtils.toBoolean(this.values.isMeters));

        return delta;
	}


	public String getDistanceIsMeters()
	{
		return getDistanceIsMeters(false);
	}

	private String getDistanceIsMeters(final boolean silent)
	{
		return getValue(false, false, false, false, false, false, true, false, false, false, false, silent);
	}

	public String getEnergy()
	{
        return getEnergy(false);
	}

    private String getEnergy(final boolean silent)
    {
		return getValue(false, false, false, true, false, false, false, false, false, false, false, silent);
    }

	public float getEnergyDiff()
	{
		float delta = 0;

		if(this.values != null && this.suggestedValues != null && !TextUtils.isEmpty(this.values.energy) && !TextUtils.isEmpty(this.suggestedValues.energy))
        	delta = EnergyUnits.computeDiff(StringUtils.getValueWithoutSuggestion(this.suggestedValues.energy), this.values.energy);

        return delta;
	}

	public String getNbReps()
	{
		return getNbReps(false);
	}

	private String getNbReps(final boolean silent)
	{
		return getValue(false, false, false, false, true, false, false, false, false, false, false, silent);
	}

	/**
	 * Reads the suggestion directly, with no fallback to performed values and no formatting. The
	 * result is null when there are no suggestions.
	 */
	public String getNbMinReps()
	{
        return this.suggestedValues != null ? this.suggestedValues.minReps : null;
	}

	public String getNbMaxReps()
	{
        return this.suggestedValues != null ? this.suggestedValues.maxReps : null;
	}

	public String getToFailure()
	{
        return this.suggestedValues != null ? this.suggestedValues.toFailure : null;
	}

	public float getNbRepsDiff()
	{
		float delta = 0;

		if(this.values != null && this.suggestedValues != null)
		{
			if(!TextUtils.isEmpty(this.values.nbReps) && !TextUtils.isEmpty(this.suggestedValues.nbReps))
                delta = HelpUtils.toInt(StringUtils.getValueWithoutSuggestion(this.suggestedValues.nbReps)) - HelpUtils.toInt(this.values.nbReps);
		}

		return delta;
	}

	public String getWeight()
	{
		return getWeight(false);
	}

	private String getWeight(final boolean silent)
	{
		return getValue(false, false, false, false, false, true, false, false, false, false, false, silent);
	}

	public float getWeightDiff()
	{
		float delta = 0;

		if(this.values != null && this.suggestedValues != null && !TextUtils.isEmpty(this.values.weight) && !TextUtils.isEmpty(this.suggestedValues.weight))
        	delta = WeightUnits.computeDiff(StringUtils.getValueWithoutSuggestion(this.suggestedValues.weight), this.values.weight, false);

        return delta;
	}

	public String getBandId()
	{
		return getBandId(false);
	}

	private String getBandId(final boolean silent)
	{
		return getValue(false, false, false, false, false, false, false, false, false, false, true, silent);
	}

	public String getUnilateral()
	{
        return getUnilateral(false);
	}

    public String getUnilateral(final boolean silent)
    {
		return getValue(false, false, false, false, false, false, false, true, false, false, false, silent);
    }

	public String getTempo()
	{
		return getTempo(false);
	}

    public String getTempo(final boolean silent)
    {
		return getValue(false, false, false, false, false, false, false, false, true, false, false, silent);
    }

	public String getFormat()
	{
		return getFormat(false);
	}

	/**
	 * Reads through the isFormat branch of getValue, so this returns the format.
	 */
	private String getFormat(final boolean silent)
	{
		return getValue(false, false, false, false, false, false, false, false, false, true, false, silent);
	}

	/**
	 * Fills performed values from suggestions for the entry and for each drop set. It creates a
	 * missing values object first, and skips any level that has no suggestions.
	 */
	public void copySuggestedValuesIntoValues()
	{
		if(this.suggestedValues != null)
		{
			if(this.values == null)
				this.values = new ExerciseValue();
			this.values.cloneFromSuggestedValues(this.suggestedValues);
		}

		if(this.dropSets != null)
		{
			for(DropSet dropset : this.dropSets)
			{
				if(dropset.suggestedValues != null)
				{
					if(dropset.values == null)
						dropset.values = new ExerciseValue();
					dropset.values.cloneFromSuggestedValues(dropset.suggestedValues);
				}
			}
		}
	}

    /**
     * Same lookup as the private getValue, but for a drop set. The suggestion is always formatted,
     * and there is no remaining-time or meters branch, so either of those flags alone returns
     * null.
     */
    String getValue(final DropSet dropset, final boolean isTime, final boolean isRemainingTime, final boolean isDistance, final boolean isEnergy, final boolean isNbReps, final boolean isWeight, final boolean isUnilateral, final boolean isTempo, final boolean isFormat, final boolean isBandId)
    {
        String value = null;

        if(dropset.values != null)
        {
            if(isTime)
                value = dropset.values.time;
            else if(isDistance)
                value = dropset.values.distance;
            else if(isEnergy)
                value = dropset.values.energy;
            else if(isNbReps)
                value = dropset.values.nbReps;
            else if(isWeight)
                value = dropset.values.weight;
            else if(isUnilateral)
                value = dropset.values.isUnilateral;
            else if(isTempo)
                value = dropset.values.delay;
            else if(isBandId)
                value = dropset.values.bandId;
            else if(isFormat)
                value = dropset.values.formatToString();
        }
        if(TextUtils.isEmpty(value) && dropset.suggestedValues != null)
        {
            if(isTime)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.time);
            else if(isDistance)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.distance);
            else if(isEnergy)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.energy);
            else if(isNbReps)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.nbReps);
            else if(isWeight)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.weight);
            else if(isUnilateral)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.isUnilateral);
            else if(isTempo)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.delay);
            else if(isBandId)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.bandId);
            else if(isFormat)
                value = StringUtils.formatSuggestedValue(dropset.suggestedValues.formatToString());
        }

        return value;
    }

	/**
	 * Exactly one field flag is expected to be set. Flags are tested in a fixed order and the
	 * first true one wins. A value comes from performed values unless isSilent is set; if it is
	 * still empty, the suggestion is used, formatted unless silent.
	 */
	private String getValue(final boolean isTime, final boolean isRemainingTime, final boolean isDistance, final boolean isEnergy, final boolean isNbReps, final boolean isWeight, final boolean isMeters, final boolean isUnilateral, final boolean isTempo, final boolean isFormat,
                            final boolean isBandId, final boolean isSilent)
	{
		String value = null;

		if(this.values != null && !isSilent)
		{
			if(isTime)
				value = this.values.time;
			else if(isRemainingTime)
				value = this.values.remainingTime;
			else if(isDistance)
				value = this.values.distance;
			else if(isEnergy)
				value = this.values.energy;
			else if(isNbReps)
				value = this.values.nbReps;
			else if(isWeight)
				value = this.values.weight;
			else if(isMeters)
			{
				// The performed unit flag counts only when a performed distance exists. With an
				// empty distance, the lookup falls through to the suggestion's isMeters.
				if(!TextUtils.isEmpty(this.values.distance))
					value = this.values.isMeters;
			}
			else if(isUnilateral)
				value = this.values.isUnilateral;
			else if(isTempo)
				value = this.values.delay;
            else if(isBandId)
                value = this.values.bandId;
			else if(isFormat)
				value = this.values.formatToString();
		}
		if(TextUtils.isEmpty(value) && this.suggestedValues != null)
		{
			if(isTime)
				value = isSilent ? this.suggestedValues.time : StringUtils.formatSuggestedValue(this.suggestedValues.time);
			else if(isRemainingTime)
				value = isSilent ? this.suggestedValues.remainingTime : StringUtils.formatSuggestedValue(this.suggestedValues.remainingTime);
			else if(isDistance)
				value = isSilent ? this.suggestedValues.distance : StringUtils.formatSuggestedValue(this.suggestedValues.distance);
			else if(isEnergy)
				value = isSilent ? this.suggestedValues.energy : StringUtils.formatSuggestedValue(this.suggestedValues.energy);
			else if(isNbReps)
				value = isSilent ? this.suggestedValues.nbReps : StringUtils.formatSuggestedValue(this.suggestedValues.nbReps);
			else if(isWeight)
				value = isSilent ? this.suggestedValues.weight : StringUtils.formatSuggestedValue(this.suggestedValues.weight);
			else if(isMeters)
				value = this.suggestedValues.isMeters;
			else if(isUnilateral)
				value = isSilent ? this.suggestedValues.isUnilateral : StringUtils.formatSuggestedValue(this.suggestedValues.isUnilateral);
			else if(isTempo)
				value = isSilent ? this.suggestedValues.delay : StringUtils.formatSuggestedValue(this.suggestedValues.delay);
			else if(isBandId)
				value = isSilent ? this.suggestedValues.bandId : StringUtils.formatSuggestedValue(this.suggestedValues.bandId);
			else if(isFormat)
				value = isSilent ? this.suggestedValues.formatToString() : StringUtils.formatSuggestedValue(this.suggestedValues.formatToString());
		}

		return value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order here is the read order of the Parcel constructor. Any field added to one
	 * must be added to the other at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		dest.writeLong(this.exerciseId);
		if(this.values != null)
		{
			dest.writeInt(1);
			dest.writeParcelable(this.values, flags);
		}
		else
			dest.writeInt(0);
		if(this.suggestedValues != null)
		{
			dest.writeInt(1);
			dest.writeParcelable(this.suggestedValues, flags);
		}
		else
			dest.writeInt(0);

		// Booleans are written as 1 or 0, and the Parcel constructor compares the value it reads
		// back against 1.
		dest.writeInt((byte) (this.isWarmUp ? 1 : 0));
		dest.writeInt((byte) (this.isAdd ? 1 : 0));
		dest.writeString(this.notes);
		dest.writeString(this.tips);
		dest.writeInt((byte) (this.isRecord ? 1 : 0));
		// The presence byte comes before the optional set type integer.
		dest.writeByte((byte) (this.setType != null ? 1 : 0));
		if(this.setType != null)
            dest.writeInt(this.setType.getValue());
		dest.writeList(this.dropSets);
		dest.writeInt(this.timerState.getValue());
		dest.writeLong(this.startedAt);
	}

	/**
	 * Passes isExerciseTab as the collapsed flag, without forcing previous notes.
	 */
	public boolean isNoteAvailable(final boolean isExerciseTab)
	{
		return this.isNoteAvailable(isExerciseTab, false);
	}

	public boolean isNoteAvailable(final boolean isDetailsCollapsed, final boolean forceDisplayPreviousNotes)
	{
		// Tips alone make a note available. Notes count only when details are collapsed or forced.
		// For example, notes "x", empty tips and both flags false give false.
		return ((isDetailsCollapsed || forceDisplayPreviousNotes) && !TextUtils.isEmpty(this.notes)) || !TextUtils.isEmpty(this.tips);
	}

	/**
	 * Maps the exercise type to its subclass. Any type not listed returns null.
	 */
	public static TrainingSetContentExercise getTrainingSetContentExercise(ExercisePreview exercisePreview, boolean keepOrder)
	{
		switch(exercisePreview.getExerciseType())
		{
			case DISTANCE_DURATION:
				return new TrainingSetContentDurationDistance(exercisePreview, keepOrder);
			case DISTANCE_ENERGY_DURATION:
				return new TrainingSetContentDurationEnergyDistance(exercisePreview, keepOrder);
			case DURATION:
				return new TrainingSetContentDuration(exercisePreview, keepOrder);
			case ENERGY_DURATION:
				return new TrainingSetContentDurationEnergy(exercisePreview, keepOrder);
			case DURATION_REPS_WEIGHT_BAND:
				return new TrainingSetContentDurationRepWeightBand(exercisePreview, keepOrder);
			default:
				return null;
		}
	}

	/**
	 * Turns this entry into a duplicate of tslex for a new set. It gets a new id, no notes, isAdd
	 * set, isRecord cleared, and the timer reset to IDLE with startedAt 0. Suggestions and each
	 * drop set are copied, not shared.
	 */
	TrainingSetContent fillClone(TrainingSetContentExercise tslex)
	{
		this.id = HelpUtils.generateUniqueInteger();
		this.exerciseId = tslex.exerciseId;
		this.values = new ExerciseValue(tslex.values, true);
		this.suggestedValues = tslex.suggestedValues != null ? new ExerciseValue(tslex.suggestedValues) : null;
		this.isWarmUp = tslex.isWarmUp;
		this.isAdd = true;
		this.notes = null;
		this.tips = tslex.tips;
		this.isRecord = false;
		this.type = tslex.type;
		this.timerState = TimerState.IDLE;
		this.startedAt = 0;

		this.setType = tslex.setType;
		this.setTypeNotNull();

		// When tslex has no drop sets, this.dropSets keeps whatever it held before.
		if(tslex.dropSets != null)
		{
			this.dropSets = new ArrayList<>();
			for(DropSet dropset : tslex.dropSets)
                this.dropSets.add(dropset.clone());
		}

		return this;
	}

	@Override
	public TrainingSetContent clone(final boolean emptyId, final boolean emptyNotes)
	{
		return null;
	}

	/**
	 * Keeps the invariant that setType is never null after construction, consolidate or fillClone.
	 */
	private void setTypeNotNull()
	{
		if(this.setType == null)
            this.setType = SetType.STANDARD;
	}
}
