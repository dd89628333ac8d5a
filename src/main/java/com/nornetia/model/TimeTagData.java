/*
 * Adds a date string and a to-update flag to the value and permission of PermissionData. When
 * parcelling, the superclass part goes first, then the date and the flag. Equality looks at the
 * value, the permission and the date, and leaves the flag out.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A dated value of the user's profile (a body measurement...): the value, its permission, the date
 * it was taken, and whether it is old enough to be updated.
 */
public class TimeTagData<T> extends PermissionData<T> {

    @SerializedName("date")
    public String date;

    @SerializedName("to_update")
    public boolean toUpdate;

    public TimeTagData() {
    }

    public TimeTagData(TimeTagData<T> source) {
        super(source);
        this.date = source.date;
        this.toUpdate = source.toUpdate;
    }

    public TimeTagData(Parcel in) {
        // super reads the value and the permission first, because writeToParcel calls super before
        // writing the date.
        super(in);
        this.date = in.readString();
        // The flag travels as one byte: 1 for true, 0 for false.
        this.toUpdate = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeByte((byte) (toUpdate ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        // toUpdate is not compared, so two entries that differ only in that flag are equal.
        if (!(o instanceof TimeTagData)) return false;
        final TimeTagData<?> other = (TimeTagData<?>) o;
        return (data == null ? other.data == null : data.equals(other.data))
                && permission == other.permission
                && (date == null ? other.date == null : date.equals(other.date));
    }

    @Override
    public int hashCode() {
        // The hash uses only the value. Equal objects always have equal values, so they hash
        // alike.
        return data != null ? data.hashCode() : 0;
    }

    public static final Parcelable.Creator<TimeTagData> CREATOR = new Parcelable.Creator<TimeTagData>() {
        public TimeTagData createFromParcel(Parcel in) {
            return new TimeTagData(in);
        }

        public TimeTagData[] newArray(int size) {
            return new TimeTagData[size];
        }
    };
}
