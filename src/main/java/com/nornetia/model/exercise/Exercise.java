/*
 * Extends the preview model with the full detail of one exercise, read from JSON through Gson
 * field names and passed between Android components as a Parcelable. Getters turn raw fields into
 * display text or UI objects: level and movement names, tension type text, muscle and equipment
 * objects, and tag chips. Paired get/set methods translate the inherited valuesType list and
 * category flags, and the tension field, to and from the integer codes of ExerciseFieldType,
 * TensionType and ExerciseType, so editing code can work with plain ints. prepareForWizard
 * replaces nulls before editing, and the permission checks combine the override, the author and
 * the logged-in user.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.BasicType;
import com.nornetia.model.ContentOverride;
import com.nornetia.model.Image;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.Tag;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.training.ElementValueType;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Exercise extends ExercisePreview {

	public static final String TYPE = "exercise";
	
	/**
	 * A non-null override is exactly what canCustomisationBeDeleted reports, and it makes
	 * canBeDeleted return false.
	 */
	@SerializedName("override") public ContentOverride	override;
	
	@SerializedName("is_alternatives_unlocked") public boolean	isAlternativesUnlocked;
	
	@SerializedName("is_unilateral") public boolean isUnilateral;
	
	@SerializedName("level_v2")
	public BasicType levelv2;
	
	@SerializedName("movement_type_v2")
	public BasicType movementv2;
	
	/**
	 * Only its id is interpreted, through TensionType.fromString; setTensionType writes both id
	 * and name.
	 */
	@SerializedName("tension_type")
	public BasicType tensionType;

	@SerializedName("image_filename_male") public String maleImage;
	
	@SerializedName("image_filename_female") public String femaleImage;

	@SerializedName("video_male") public String maleVideo;

	@SerializedName("video_female") public String femaleVideo;

	/**
	 * Raw muscle names; getPrimaryMuscles and getSecondaryMuscles wrap each one in a new Muscle on
	 * every call, and prepareForWizard replaces null with an empty list.
	 */
	@SerializedName("primary_muscles") public ArrayList<String> primaryMuscles;

	@SerializedName("secondary_muscles") public ArrayList<String> secondaryMuscles;

	/**
	 * Integer equipment tag ids; prepareForWizard rebuilds this from the inherited equipmentsv2,
	 * and getEquipments and isEquipmentPresent read it.
	 */
	@SerializedName("equipment_tags") public ArrayList<Integer> equipmentTags;
	
	@SerializedName("short_description") public String	preview;

	@SerializedName("description_url") public String	descriptionUrl;
	
	@SerializedName("exercise_type") public String	type;

	@SerializedName("howto") public ArrayList<ExerciseHowTo> howto;
	
	@SerializedName("alternatives") public ArrayList<ExercisePreview> alternatives;
	
	@SerializedName("muscles_images") public ArrayList<Image> musclesImages;
	
	@SerializedName("muscles") public ArrayList<Tag> muscles;
	
	@SerializedName("new_image1") public PhotoEditor photoEditor1;
	
	@SerializedName("new_image2") public PhotoEditor photoEditor2;
	
	@SerializedName("no_equipment") public boolean noEquipment;

	@Override
	public ArrayList<com.nornetia.ui.widget.chip.Tag> getTags() {
		// The parent's list is changed in place, so it must be mutable; inserting at index 0 puts
		// the level chip first, e.g. [a, b] becomes [level, a, b].
		ArrayList<com.nornetia.ui.widget.chip.Tag> tags = super.getTags();

		// set level as 1st tag
		if (this.levelv2 != null) {
			tags.add(0, this.levelv2);
		}

		return tags;
	}
	
	public String getLevelString() {
		// Both a missing type and an empty name fall back to the placeholder "-", as in
		// getMovementTypeString.
		if (this.levelv2 != null && !TextUtils.isEmpty(this.levelv2.name)) {
			return this.levelv2.name;
		} else {
			return "-";
		}
	}
	
	public String getMovementTypeString() {
		if (this.movementv2 != null && !TextUtils.isEmpty(this.movementv2.name)) {
			return this.movementv2.name;
		} else {
			return "-";
		}
	}
	
	public String getTensionTypeString() {
		if (tensionType != null) {
			// The label comes from the enum's toString, not from tensionType.name; an id the enum
			// doesn't know gives "-".
			TensionType type = TensionType.fromString(tensionType.id);
			if (type != null) return type.toString();
		}
			
		return "-";
	}
	
	/**
	 * Replaces null BasicType and list fields with empty objects so later code can write into them
	 * without null checks.
	 */
	public void prepareForWizard(boolean isFork,
								 boolean noEquipmentsTag,
								 String forkBaseString) {
		if (isFork) {
			// The suffix is appended to the inherited name on each call, so calling twice for a
			// fork appends it twice.
			name += forkBaseString;
		}
		
		if (noEquipmentsTag) {
			isBodyWeight = true;
		}
		
		if (levelv2 == null) {
			levelv2 = new BasicType();
		}
		
		if (movementv2 == null) {
			movementv2 = new BasicType();
		}
		
		if (tensionType == null) {
			tensionType = new BasicType();
		}

		if (primaryMuscles == null) {
			primaryMuscles = new ArrayList<>();
		}
		
		if (secondaryMuscles == null) {
			secondaryMuscles = new ArrayList<>();
		}

		// Previous tags are discarded and rebuilt with one tagId per entry of equipmentsv2; a new
		// list is assigned, so a list shared with a copied Exercise is left untouched.
		equipmentTags = new ArrayList<>();
		if (equipmentsv2 != null) {
			for (Equipment eq : equipmentsv2) {
				equipmentTags.add(eq.tagId);
			}
		}
		
		// True when the caller asked for no equipment or when equipmentsv2 is null or empty; e.g.
		// flag false with two equipment entries gives false.
		this.noEquipment = noEquipmentsTag
						 || (equipmentsv2 == null || equipmentsv2.size() == 0);
	}
	
	public ArrayList<Equipment> getEquipments() {
		// New Equipment objects are built from the tag ids on each call; a null tag list gives an
		// empty result, never null.
		ArrayList<Equipment> equipments = new ArrayList<>();
		if (equipmentTags != null) {
			for (int equipmentTag : equipmentTags) {
				equipments.add(new Equipment(equipmentTag));
			}
		}
		
		return equipments;
	}
	
	public boolean isEquipmentPresent(com.nornetia.model.Equipment e) {
		if (equipmentTags != null) {
			for (int equipmentTag : equipmentTags) {
				// The candidate's default string value is converted to an int and compared with
				// each tag id; the first match returns true, and a null tag list means false.
				if (HelpUtils.toInt(e.getDefaultStringValue()) == equipmentTag) {
					return true;
				}
			}
		}
		
		return false;
	}

	public ArrayList<Muscle> getPrimaryMuscles() {
		ArrayList<Muscle> primary = new ArrayList<>();
		if (this.primaryMuscles != null) {
			for (String primaryMuscle : primaryMuscles) {
				primary.add(new Muscle(primaryMuscle));
			}
		}
		return primary;
	}
	
	public ArrayList<Muscle> getSecondaryMuscles() {
		ArrayList<Muscle> secondary = new ArrayList<>();
		if (this.secondaryMuscles != null) {
			for (String secondaryMuscle : secondaryMuscles) {
				secondary.add(new Muscle(secondaryMuscle));
			}
		}
		return secondary;
	}
	
	/**
	 * Scans every value type, then picks by priority: cardio over time over reps. For example,
	 * [TIME, DISTANCE] gives CARDIO and [REPS, TIME] gives TIME. Types are compared by default
	 * string value. A null list, or one holding none of these types, gives -1.
	 */
	public int getType() {
		if (valuesType != null) {
			boolean hasReps = false;
			boolean hasTime = false;
			boolean hasCardio = false;
			
			for (ElementValueType vt : valuesType) {
				if (StringUtils.equals(vt.getDefaultStringValue(), ElementValueType.TIME.getDefaultStringValue())) {
					hasTime = true;
				} else if (StringUtils.equals(vt.getDefaultStringValue(), ElementValueType.DISTANCE.getDefaultStringValue())
						|| StringUtils.equals(vt.getDefaultStringValue(), ElementValueType.ENERGY.getDefaultStringValue())) {
					hasCardio = true;
				} else if (StringUtils.equals(vt.getDefaultStringValue(), ElementValueType.REPS.getDefaultStringValue())) {
					hasReps = true;
				}
			}
			
			if (hasCardio) {
				return ExerciseFieldType.CARDIO.getValue();
			} else if (hasTime) {
				return ExerciseFieldType.TIME.getValue();
			} else if (hasReps) {
				return ExerciseFieldType.REPS.getValue();
			}
		}
		
		return -1;
	}
	
	public void setType(int type) {
		// The list is always replaced, so an unknown code leaves valuesType empty rather than
		// null. The cardio set of distance, time and energy reads back as CARDIO through getType.
		valuesType = new ArrayList<>();
		
		if (type == ExerciseFieldType.REPS.getValue()) {
			valuesType.add(ElementValueType.REPS);
		} else if (type == ExerciseFieldType.CARDIO.getValue()) {
			valuesType.add(ElementValueType.DISTANCE);
			valuesType.add(ElementValueType.TIME);
			valuesType.add(ElementValueType.ENERGY);
		} else if (type == ExerciseFieldType.TIME.getValue()) {
			valuesType.add(ElementValueType.TIME);
		}
	}
	
	public int getTensionType() {
		if (tensionType != null) {
			TensionType type = TensionType.fromString(tensionType.id);
			// Same lookup as getTensionTypeString, but it returns the enum's integer value, or -1.
			if (type != null) return type.getValue();
		}
		
		return -1;
	}
	
	public void setTensionType(int tensionType) {
		// An unknown code changes nothing; otherwise id and name are both overwritten from the
		// enum.
		TensionType type = TensionType.fromInteger(tensionType);
		if (type != null) {
			if (this.tensionType == null) this.tensionType = new BasicType();
			
			this.tensionType.id = type.getDefaultStringValue();
			this.tensionType.name = type.toString();
		}
	}
	
	/**
	 * Unlike getType, this returns the ExerciseFieldType string, decided by the first element that
	 * matches. [REPS] gives REPS, [TIME] gives TIME and [DISTANCE, TIME, ENERGY] gives CARDIO. For
	 * [TIME, REPS], TIME is skipped because the size isn't 1, and REPS is returned. A null list or
	 * no match gives null.
	 */
	public String convertValuesTypeToSetup() {
		if (valuesType != null) {
			for (ElementValueType vt : valuesType) {
				if (vt == ElementValueType.REPS) {
					return ExerciseFieldType.REPS.getDefaultStringValue();
				} else if (vt == ElementValueType.TIME && valuesType.size() == 1) {
					return ExerciseFieldType.TIME.getDefaultStringValue();
				} else if ((vt == ElementValueType.DISTANCE || vt == ElementValueType.TIME || vt == ElementValueType.ENERGY) && valuesType.size() == 3) {
					return ExerciseFieldType.CARDIO.getDefaultStringValue();
				}
			}
		}
		
		return null;
	}
	
	public int[] getCategories() {
		// Always seven slots in a fixed order, each holding its category value when the flag is
		// set and -1 otherwise; e.g. with only isCardio set, every slot but the second is -1.
		return new int[] {
				isBodyWeight ? com.nornetia.model.exercise.ExerciseType.BODYWEIGHT.getValue() : -1,
				isCardio ? com.nornetia.model.exercise.ExerciseType.CARDIO.getValue() : -1,
				isStretching ? com.nornetia.model.exercise.ExerciseType.STRETCHING.getValue() : -1,
				isEms ? com.nornetia.model.exercise.ExerciseType.EMS.getValue() : -1,
				isBodybuilding ? com.nornetia.model.exercise.ExerciseType.BODYBUILDING.getValue() : -1,
				isCrossfit ? com.nornetia.model.exercise.ExerciseType.CROSSFIT.getValue() : -1,
				isMentalPreparation ? com.nornetia.model.exercise.ExerciseType.MENTAL_PREPARATION.getValue() : -1
		};
	}
	
	public void setCategories(int ids[]) {
		// All flags are cleared first, so the array fully replaces the selection; null clears
		// everything and unknown ids are ignored.
		isBodyWeight = false;
		isCardio = false;
		isStretching = false;
		isEms = false;
		isBodybuilding = false;
		isCrossfit = false;
		isMentalPreparation = false;
				
		if (ids != null) {
			for (int id : ids) {
				if (id == com.nornetia.model.exercise.ExerciseType.BODYWEIGHT.getValue()) {
					isBodyWeight = true;
				} else if (id == com.nornetia.model.exercise.ExerciseType.CARDIO.getValue()) {
					isCardio = true;
				} else if (id == com.nornetia.model.exercise.ExerciseType.STRETCHING.getValue()) {
					isStretching = true;
				} else if (id == com.nornetia.model.exercise.ExerciseType.EMS.getValue()) {
					isEms = true;
				} else if (id == com.nornetia.model.exercise.ExerciseType.BODYBUILDING.getValue()) {
					isBodybuilding = true;
				} else if (id == com.nornetia.model.exercise.ExerciseType.CROSSFIT.getValue()) {
					isCrossfit = true;
				} else if (id == com.nornetia.model.exercise.ExerciseType.MENTAL_PREPARATION.getValue()) {
					isMentalPreparation = true;
				}
			}
		}
	}
	
	public boolean canBeUpdated() {
		// True for an exercise with no author, or for one that canBeDeleted allows.
		return isNornetiaExercise() || canBeDeleted();
	}
	
	public boolean canBeDeleted() {
		// An exercise with an override is never deletable here, whatever its author.
		if (canCustomisationBeDeleted()) {
			return false;
		}
				
		// Allowed when the author is a user preview with the logged-in user's id, or a club
		// preview whose isManager or isCoach flag is set.
		if ((author instanceof UserPreview) && author.id == User.getLoggedUser().id) {
			return true;
		} else if ((author instanceof ClubPreview) && (((ClubPreview) author).isManager || ((ClubPreview) author).isCoach)) {
			return true;
		}
				
		return false;
	}
	
	public boolean canCustomisationBeDeleted() {
		return override != null;
	}
	
	public boolean isNornetiaExercise() {
		// True only when author is null, which canBeUpdated treats as updatable.
		return author == null;
	}
	
	public boolean canBeCloned() {
		return false;
	}

	// =============================================================================================
	/**
	 * Constructors
	 */

	public Exercise() {
	}

	public Exercise(Exercise exercise) {
		// Exercise-specific fields are copied by reference, so lists and nested objects are shared
		// with the source; in-place edits to, say, primaryMuscles show in both objects.
		super(exercise);
		this.override = exercise.override;
		this.isAlternativesUnlocked = exercise.isAlternativesUnlocked;
		this.isUnilateral = exercise.isUnilateral;
		this.levelv2 = exercise.levelv2;
		this.movementv2 = exercise.movementv2;
		this.tensionType = exercise.tensionType;
		this.maleImage = exercise.maleImage;
		this.femaleImage = exercise.femaleImage;
		this.maleVideo = exercise.maleVideo;
		this.femaleVideo = exercise.femaleVideo;
		this.primaryMuscles = exercise.primaryMuscles;
		this.secondaryMuscles = exercise.secondaryMuscles;
		this.equipmentTags = exercise.equipmentTags;
		this.preview = exercise.preview;
		this.descriptionUrl = exercise.descriptionUrl;
		this.type = exercise.type;
		this.howto = exercise.howto;
		this.alternatives = exercise.alternatives;
		this.musclesImages = exercise.musclesImages;
		this.muscles = exercise.muscles;
		this.photoEditor1 = exercise.photoEditor1;
		this.photoEditor2 = exercise.photoEditor2;
		this.noEquipment = exercise.noEquipment;
	}

	public Exercise(ExercisePreview exercise) {
		// Only what the parent constructor copies is set; every Exercise-specific field keeps its
		// default of null or false.
		super(exercise);
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	// =============================================================================================
	/**
	 * Parcelable
	 */

	public Exercise(Parcel in) {
		// Reads in exactly the order writeToParcel writes, starting with the parent's part, so a
		// change to one must be mirrored in the other. A list that was null when written comes
		// back as an empty list.
		super(in);
		this.override = in.readParcelable(ContentOverride.class.getClassLoader());
		this.isAlternativesUnlocked = in.readByte() != 0;
		this.isUnilateral = in.readByte() != 0;
		this.levelv2 = in.readParcelable(BasicType.class.getClassLoader());
		this.movementv2 = in.readParcelable(BasicType.class.getClassLoader());
		this.tensionType = in.readParcelable(BasicType.class.getClassLoader());
		this.maleImage = in.readString();
		this.femaleImage = in.readString();
		this.maleVideo = in.readString();
		this.femaleVideo = in.readString();
		this.primaryMuscles = new ArrayList<>();
		in.readList(this.primaryMuscles, String.class.getClassLoader());
		this.secondaryMuscles = new ArrayList<>();
		in.readList(this.secondaryMuscles, String.class.getClassLoader());
		this.equipmentTags = new ArrayList<>();
		in.readList(this.equipmentTags, Integer.class.getClassLoader());
		this.preview = in.readString();
		this.descriptionUrl = in.readString();
		this.type = in.readString();
		this.howto = new ArrayList<>();
		in.readList(this.howto, ExerciseHowTo.class.getClassLoader());
		this.alternatives = new ArrayList<>();
		in.readList(this.alternatives, ExercisePreview.class.getClassLoader());
		this.musclesImages = new ArrayList<>();
		in.readList(this.musclesImages, Image.class.getClassLoader());
		this.muscles = new ArrayList<>();
		in.readList(this.muscles, Tag.class.getClassLoader());
		this.photoEditor1 = in.readParcelable(PhotoEditor.class.getClassLoader());
		this.photoEditor2 = in.readParcelable(PhotoEditor.class.getClassLoader());
		this.noEquipment = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.override, flags);
		dest.writeByte((byte) (this.isAlternativesUnlocked ? 1 : 0));
		dest.writeByte((byte) (this.isUnilateral ? 1 : 0));
		dest.writeParcelable(this.levelv2, flags);
		dest.writeParcelable(this.movementv2, flags);
		dest.writeParcelable(this.tensionType, flags);
		dest.writeString(this.maleImage);
		dest.writeString(this.femaleImage);
		dest.writeString(this.maleVideo);
		dest.writeString(this.femaleVideo);
		dest.writeList(this.primaryMuscles);
		dest.writeList(this.secondaryMuscles);
		dest.writeList(this.equipmentTags);
		dest.writeString(this.preview);
		dest.writeString(this.descriptionUrl);
		dest.writeString(this.type);
		dest.writeList(this.howto);
		dest.writeList(this.alternatives);
		dest.writeList(this.musclesImages);
		dest.writeList(this.muscles);
		dest.writeParcelable(this.photoEditor1, flags);
		dest.writeParcelable(this.photoEditor2, flags);
		dest.writeByte((byte) (this.noEquipment ? 1 : 0));
	}

    /**
     * Android uses this to rebuild Exercise objects, and arrays of them, from a parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {
		public Exercise createFromParcel(Parcel source) {
			return new Exercise(source);
		}

		public Exercise[] newArray(int size) {
			return new Exercise[size];
		}
	};
}
