/*
 * Diary entry for a note, adding added and consumed flags, an energy string, the note itself and
 * an optional linked nutrition plan to DietPreviewItem. Copying and parceling handle the base
 * class first, then these fields in one matching order.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.google.gson.annotations.SerializedName;

public class DiaryNote extends DietPreviewItem {

    @SerializedName("is_add")
    public boolean isAdded;

    @SerializedName("is_consume")
    public boolean isConsumed;

    @SerializedName("note")
    public Note note;

    @SerializedName("energy")
    public String energy;

    @SerializedName("nutrition_plan")
    public NutritionPlanLinked plan;

    /**
     * Returns the linked plan's id, or -1 as the no-plan value when plan is null.
     */
    public long getPlanId() {
        return this.plan != null ? this.plan.id : -1;
    }

    public DiaryNote() {
        super();
    }

    /**
     * note and plan are rebuilt through their copy constructors only when they are non-null.
     * energy is a String and is shared.
     */
    public DiaryNote(DiaryNote diaryNote) {
        super(diaryNote);

        this.isAdded = diaryNote.isAdded;
        this.isConsumed = diaryNote.isConsumed;
        this.energy = diaryNote.energy;

        if (diaryNote.note != null) {
            this.note = new Note(diaryNote.note);
        }
        if (diaryNote.plan != null) {
            this.plan = new NutritionPlanLinked(diaryNote.plan);
        }
    }

    public static final Parcelable.Creator<DiaryNote> CREATOR = new Parcelable.Creator<DiaryNote>() {
        public DiaryNote createFromParcel(Parcel in) {
            return new DiaryNote(in);
        }

        public DiaryNote[] newArray(int size) {
            return new DiaryNote[size];
        }
    };

    public DiaryNote(Parcel in) {
        super(in);

        // Reads two flag bytes (1 for true, 0 for false), then energy, note and plan, exactly as
        // writeToParcel emits them.
        this.isAdded = in.readByte() == 1;
        this.isConsumed = in.readByte() == 1;
        this.energy = in.readString();
        this.note = in.readParcelable(Note.class.getClassLoader());
        this.plan = in.readParcelable(NutritionPlanLinked.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (this.isAdded ? 1 : 0));
        dest.writeByte((byte) (this.isConsumed ? 1 : 0));
        dest.writeString(this.energy);
        dest.writeParcelable(this.note, flags);
        dest.writeParcelable(this.plan, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
