/*
 * Exercise summary model extending ExerciseAutoComplete, filled by Gson from the SerializedName
 * keys and passed between Android components as a Parcelable. Alongside flags, texts, images and
 * performance lists, valuesType holds the ElementValueType entries that findElementTypes reads for
 * every support check. getExerciseType turns that list into an ExerciseType category by trying
 * rules in a fixed order. The parcel constructor reads the superclass part and then each field in
 * exactly the order writeToParcel writes them. Adding a field therefore means editing both in
 * step.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.training.ElementValueType;
import com.nornetia.model.training.ExerciseValue;
import com.nornetia.model.training.RecordLatestPerfValue;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class ExercisePreview extends ExerciseAutoComplete implements GenericItem {

    //#################
    //ATTRIBUTES
    //#################
    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("can_favorite")
    public boolean canFavorite;

    @SerializedName("author")
    public Author author;

    @SerializedName("url")
    public String url;

    @SerializedName("caption")
    public String caption;

    @SerializedName("is_bodybuilding")
    public boolean isBodybuilding;

    @SerializedName("is_body_weight")
    public boolean isBodyWeight;

    @SerializedName("is_cardio")
    public boolean isCardio;

    @SerializedName("is_crossfit")
    public boolean isCrossfit;

    @SerializedName("is_mental_preparation")
    public boolean isMentalPreparation;

    @SerializedName("is_dumbbell")
    public boolean isDumbbell;

    @SerializedName("is_double_weight")
    public boolean isDoubleWeight;

    @SerializedName("is_stretching")
    public boolean isStretching;

    @SerializedName("is_ems")
    public boolean isEms;

    @SerializedName("info_weight")
    public String infoWeight;

    @SerializedName("info_reps")
    public String infoReps;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("values_type")
    public ArrayList<ElementValueType> valuesType;

    @SerializedName("records")
    public ArrayList<ExerciseValue> records;

    @SerializedName("latest_perfs")
    public ArrayList<ExerciseValue> latestPerfs;

    @SerializedName("equipments")
    public ArrayList<String> equipments;

    @SerializedName("default_band_id")
    public String defaultBandId;

    /**
     * Carried through the parcel, but not otherwise set or read in this class.
     */
    private int mBackgroundTagColor;

    private int mTextTagColor;

    public static final String TYPE = "exercise_simplified";

    /**
     * Wraps each record as a RecordLatestPerfValue, passing true, null and isBodyWeight, then
     * sorts the results ascending. Returns null when records is null and an empty list when
     * records is empty.
     */
    public ArrayList<RecordLatestPerfValue> recordsToRecordValues() {
        ArrayList<RecordLatestPerfValue> recordValues = null;

        if (this.records != null) {
            recordValues = new ArrayList<RecordLatestPerfValue>();
            for (ExerciseValue r : this.records) {
                final RecordLatestPerfValue val = new RecordLatestPerfValue(r, true,
                        null, this.isBodyWeight);
                recordValues.add(val);
            }
            // The sort key is chosen from value1 alone: if it has nbReps, both reps are compared
            // as ints, e.g. "8" vs "12" gives 8-12=-4, so 8 comes first; otherwise distance is
            // compared; with neither, the pair counts as equal.
            Collections.sort(recordValues, (value1, value2) -> {
                if (!TextUtils.isEmpty(value1.nbReps)) {
                    return HelpUtils.toInt(value1.nbReps) - HelpUtils.toInt(value2.nbReps);
                } else if (!TextUtils.isEmpty(value1.distance)) {
                    return HelpUtils.toInt(value1.distance) - HelpUtils.toInt(value2.distance);
                } else {
                    return 0;
                }
            });
        }
        return recordValues;
    }

    public boolean canBeShared() {
        return false;
    }

    public boolean isMine() {
        // Short-circuits, so a null author or one of another Author type returns false without
        // calling User.getLoggedUser(); otherwise a logged-in user must exist.
        return this.author instanceof UserPreview && this.author.id == User.getLoggedUser().id;
    }

    //#################
    //CONSTRUCTOR
    //#################
    public ExercisePreview() {
        //Empty Constructor
    }

    public ExercisePreview(final long id) {
        super(id, null);
    }

    public ExercisePreview(final long id, final String name) {
        super(id, name);
    }

    /**
     * The name goes to super as null and is then assigned directly, together with video.
     */
    public ExercisePreview(final long id, final String name, final String video) {
        super(id, null);
        this.name = name;
        this.video = video;
    }

    /**
     * Converts an autocomplete entry: its single image becomes a one-item list labelled
     * SMALL_WIDE. If the inherited tags list is non-null, its items are copied into a fresh tagsv2
     * list.
     */
    public ExercisePreview(final ExerciseAutoComplete other) {
        super(other);
        images = new ArrayList<>();
        images.add(new Image(other.image, ImageLabel.SMALL_WIDE));

        if (tags != null) {
            this.tagsv2 = new ArrayList<>();
            tagsv2.addAll(tags);
        }
    }

    /**
     * Copies another preview so that later list edits on either side don't affect the other. The
     * author is cloned; equipments and valuesType get new lists holding the same elements. Images,
     * records and latestPerfs are copied element by element through their copy constructors. Null
     * lists in the source stay null here.
     */
    public ExercisePreview(final ExercisePreview other) {
        super(other);
        this.isFavorite = other.isFavorite;
        this.canFavorite = other.canFavorite;
        if (other.author != null) {
            this.author = other.author.clone();
        }
        this.url = other.url;
        this.caption = other.caption;
        this.isBodybuilding = other.isBodybuilding;
        this.isBodyWeight = other.isBodyWeight;
        this.isCardio = other.isCardio;
        this.isCrossfit = other.isCrossfit;
        this.isMentalPreparation = other.isMentalPreparation;
        this.isDumbbell = other.isDumbbell;
        this.isDoubleWeight = other.isDoubleWeight;
        this.isStretching = other.isStretching;
        this.isEms = other.isEms;
        this.infoWeight = other.infoWeight;
        this.infoReps = other.infoReps;
        this.defaultBandId = other.defaultBandId;

        if (other.equipments != null) {
            this.equipments = new ArrayList<String>();
            this.equipments.addAll(other.equipments);
        }

        if (other.images != null) {
            this.images = new ArrayList<Image>();
            for (Image img : other.images) {
                this.images.add(new Image(img));
            }
        }

        if (other.valuesType != null) {
            this.valuesType = new ArrayList<ElementValueType>();
            this.valuesType.addAll(other.valuesType);
        }

        if (other.records != null) {
            this.records = new ArrayList<ExerciseValue>();
            for (ExerciseValue r : other.records) {
                this.records.add(new ExerciseValue(r));
            }
        }

        if (other.latestPerfs != null) {
            this.latestPerfs = new ArrayList<ExerciseValue>();

            for (ExerciseValue r : other.latestPerfs) {
                this.latestPerfs.add(new ExerciseValue(r));
            }
        }

    }

    /**
     * True only when both TIME and REPS appear in valuesType.
     */
    public boolean isFormatCanBeUpdated() {
        return findElementTypes(ElementValueType.TIME, ElementValueType.REPS);
    }

    public boolean isRepsSupported() {
        return findElementTypes(ElementValueType.REPS);
    }

    public boolean isBandSupported() {
        return findElementTypes(ElementValueType.BAND);
    }

    public boolean isWeightSupported() {
        return findElementTypes(ElementValueType.WEIGHT);
    }

    /**
     * Searches the global ElasticBandsList and returns the first band that matches; null if that
     * list is null or nothing matches.
     */
    public ElasticBand getBandById(final String bandId) {
        if (ElasticBandsList.get() != null) {
            for (ElasticBand band : ElasticBandsList.get()) {
                if (band.matchById(bandId)) {
                    return band;
                }
            }
        }
        return null;
    }
    public boolean hasRecords() {
        return this.records != null && this.records.size() > 0;
    }

    /**
     * False when valuesType is null or lacks IS_UNILATERAL; the next method does the same for
     * TEMPO.
     */
    public boolean isExerciseWithUnilateralNotion() {
        if (this.valuesType != null) {
            for (ElementValueType vt : this.valuesType) {
                if (vt == ElementValueType.IS_UNILATERAL) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isExerciseWithTempoNotion() {
        if (this.valuesType != null) {
            for (ElementValueType vt : this.valuesType) {
                if (vt == ElementValueType.TEMPO) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts entries of valuesType equal to any requested type and returns true when that count
     * equals the number requested. Types outside the request are ignored. Example: [WEIGHT, REPS,
     * TIME] asked for (REPS) gives 1==1, true; [WEIGHT, REPS] asked for (TIME, REPS) gives 1!=2,
     * false. Each duplicate entry counts, so [REPS, REPS] asked for (TIME, REPS) gives 2==2, true.
     * An empty request returns true whenever valuesType is non-null.
     */
    public boolean findElementTypes(final ElementValueType... typeList) {

        if (this.valuesType == null) {
            return false;
        }
        int nbType = 0;
        for (final ElementValueType t : this.valuesType) {
            for (final ElementValueType m : typeList) {
                if (m == t) {
                    nbType++;
                    break;
                }
            }
        }
        if (nbType == typeList.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rules are tried in order and the first hit wins. Strength checks come first, so [WEIGHT,
     * REPS, TIME] yields DURATION_REPS_WEIGHT_BAND. The three-type cardio check precedes the
     * two-type ones, because [TIME, DISTANCE, ENERGY] would also pass (TIME, DISTANCE). Returns
     * null for a null list or no match, e.g. [DISTANCE] alone.
     */
    public ExerciseType getExerciseType() {
        if (this.valuesType != null) {
            if (findElementTypes(ElementValueType.WEIGHT, ElementValueType.REPS,
                    ElementValueType.TIME)
                    || findElementTypes(ElementValueType.BAND, ElementValueType.REPS,
                    ElementValueType.TIME)
                    || findElementTypes(ElementValueType.WEIGHT, ElementValueType.REPS)
                    || findElementTypes(ElementValueType.BAND, ElementValueType.REPS)) {
                return ExerciseType.DURATION_REPS_WEIGHT_BAND;
            }
            if (findElementTypes(ElementValueType.TIME, ElementValueType.DISTANCE,
                    ElementValueType.ENERGY)) {
                return ExerciseType.DISTANCE_ENERGY_DURATION;
            }
            if (findElementTypes(ElementValueType.TIME, ElementValueType.DISTANCE)) {
                return ExerciseType.DISTANCE_DURATION;
            }
            if (findElementTypes(ElementValueType.TIME, ElementValueType.ENERGY)) {
                return ExerciseType.ENERGY_DURATION;
            }
            if (findElementTypes(ElementValueType.TIME)) {
                return ExerciseType.DURATION;
            }
        }

        return null;
    }

    @Override
    public boolean equals(final Object other) {
        // A non-ExercisePreview argument is treated as not equal.
        // Equality looks at the id and isFavorite.
        final ExercisePreview otherExercise =
                other instanceof ExercisePreview ? (ExercisePreview) other : null;
        if (otherExercise == null) {
            return false;
        } else {
            return id == otherExercise.id && isFavorite == otherExercise.isFavorite;
        }
    }

    public enum ExerciseType {
        DURATION_REPS_WEIGHT_BAND, // reps + weight or band, optionally time
        DURATION, // time
        DISTANCE_DURATION, // distance + time
        ENERGY_DURATION, // energy + time
        DISTANCE_ENERGY_DURATION, // distance + energy + time
    }

    //#################
    //PARCELABLE
    //#################
    @SuppressWarnings("unchecked")
    public ExercisePreview(final Parcel in) {
        // The superclass part must come first to mirror writeToParcel.
        super(in);
        // The first two flags test !=0 and the rest test ==1; the writer only emits 0 or 1, so
        // both read the same.
        isFavorite = in.readByte() != 0;
        canFavorite = in.readByte() != 0;
        author = in.readParcelable(Author.class.getClassLoader());
        url = in.readString();
        caption = in.readString();
        isBodybuilding = in.readByte() == 1;
        isBodyWeight = in.readByte() == 1;
        isCardio = in.readByte() == 1;
        isCrossfit = in.readByte() == 1;
        isMentalPreparation = in.readByte() == 1;
        isDumbbell = in.readByte() == 1;
        isDoubleWeight = in.readByte() == 1;
        isStretching = in.readByte() == 1;
        isEms = in.readByte() == 1;
        infoWeight = in.readString();
        infoReps = in.readString();
        images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
        // valuesType arrives as a count followed by one int per entry. The writer stores
        // getValue(), so ElementValueType.fromInteger must map those values back.
        int nbValuesType = in.readInt();
        valuesType = new ArrayList<>();
        for (int i = 0; i < nbValuesType; i++) {
            valuesType.add(ElementValueType.fromInteger(in.readInt()));
        }
        // These lists are always created here, so after unparcelling they are non-null, even if
        // empty.
        records = new ArrayList<ExerciseValue>();
        in.readList(this.records, ExerciseValue.class.getClassLoader());
        latestPerfs = new ArrayList<ExerciseValue>();
        in.readList(this.latestPerfs, ExerciseValue.class.getClassLoader());
        equipments = new ArrayList<>();
        in.readStringList(this.equipments);
        mBackgroundTagColor = in.readInt();
        mTextTagColor = in.readInt();
        defaultBandId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (canFavorite ? 1 : 0));
        dest.writeParcelable(author, flags);
        dest.writeString(url);
        dest.writeString(caption);
        dest.writeByte((byte) (isBodybuilding ? 1 : 0));
        dest.writeByte((byte) (isBodyWeight ? 1 : 0));
        dest.writeByte((byte) (isCardio ? 1 : 0));
        dest.writeByte((byte) (isCrossfit ? 1 : 0));
        dest.writeByte((byte) (isMentalPreparation ? 1 : 0));
        dest.writeByte((byte) (isDumbbell ? 1 : 0));
        dest.writeByte((byte) (isDoubleWeight ? 1 : 0));
        dest.writeByte((byte) (isStretching ? 1 : 0));
        dest.writeByte((byte) (isEms ? 1 : 0));
        dest.writeString(infoWeight);
        dest.writeString(infoReps);
        dest.writeList(images);
        // The count is written even for a null list (as 0), so the reader always finds an int
        // before the entries.
        dest.writeInt(valuesType != null ? valuesType.size() : 0);
        if (valuesType != null && valuesType.size() > 0) {
            for (final ElementValueType type : valuesType) {
                dest.writeInt(type.getValue());
            }
        }
        dest.writeList(records);
        dest.writeList(latestPerfs);
        dest.writeStringList(equipments);
        dest.writeInt(mBackgroundTagColor);
        dest.writeInt(mTextTagColor);
        dest.writeString(defaultBandId);
    }

    /**
     * Android uses this to rebuild instances through the parcel constructor.
     */
    public static final Parcelable.Creator<ExercisePreview> CREATOR =
            new Parcelable.Creator<ExercisePreview>() {
        public ExercisePreview createFromParcel(final Parcel in) {
            return new ExercisePreview(in);
        }

        public ExercisePreview[] newArray(final int size) {
            return new ExercisePreview[size];
        }
    };
}
