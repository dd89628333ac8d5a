/*
 * Root of parcelable, serializable models identified by a long id; equality and hash depend on the
 * id alone.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseModel implements Parcelable, Serializable {

    @SerializedName("id")
    public long id;

    protected BaseModel() {
    }

    protected BaseModel(final BaseModel source) {
        this.id = source.id;
    }

    /**
     * Subclass Parcel constructors call this first, so the id is read before their own fields,
     * matching writeToParcel.
     */
    public BaseModel(final Parcel source) {
        this.id = source.readLong();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeLong(this.id);
    }

    /**
     * Equality by id only. Null or an object that is not a BaseModel is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BaseModel)) return false;
        BaseModel model = (BaseModel) obj;

        return (this.id == model.id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does. For example, id 5 gives 5,
        // and equal ids always give equal hashes.
        return (int) (this.id ^ (this.id >>> 32));
    }
}
