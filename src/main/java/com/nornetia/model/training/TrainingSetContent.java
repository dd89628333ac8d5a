package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a training set: an exercise or a rest (see SetTrainingContentConverter). Subclasses
 * write their fields after the id.
 */
public abstract class TrainingSetContent implements Parcelable, Serializable {

    @SerializedName("id")
    public long id;

    protected TrainingSetContent() {
    }

    protected TrainingSetContent(TrainingSetContent source) {
        this.id = source.id;
    }

    /**
     * The id is read first, so a subclass calls this constructor before reading its own fields.
     */
    protected TrainingSetContent(Parcel in) {
        this.id = in.readLong();
    }

    /**
     * A copy of this entry to reuse it in another set.
     *
     * @param emptyId    whether the copy gets a new id
     * @param emptyNotes whether the notes are left out of the copy
     */
    public abstract TrainingSetContent clone(final boolean emptyId, final boolean emptyNotes);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call super.writeToParcel first, matching the read order, then write their own
        // fields.
        dest.writeLong(this.id);
    }

}
