package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A value of the user's profile together with who may see it.
 *
 * @param <T> the type of the value (a String, a Goal...); it must be writable with
 *            Parcel.writeValue
 */
public class PermissionData<T> implements Parcelable, Serializable {

    @SerializedName("data")
    public T data;

    @SerializedName("permission")
    public Permission permission;

    public PermissionData() {
    }

    /**
     * Shallow copy: the value itself is shared with the source, not duplicated.
     */
    public PermissionData(PermissionData<T> source) {
        this.data = source.data;
        this.permission = source.permission;
    }

    /**
     * Read order mirrors writeToParcel: the value, then the permission behind a presence byte.
     */
    @SuppressWarnings("unchecked")
    public PermissionData(Parcel in) {
        // The class loader lets readValue rebuild Parcelable or custom values of T.
        this.data = (T) in.readValue(PermissionData.class.getClassLoader());
        // A zero byte leaves permission null, matching a null permission on write.
        if (in.readByte() == 1) {
            this.permission = Permission.fromInteger(in.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue fails at runtime if T is a type Parcel cannot write.
        dest.writeValue(data);
        if (permission != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(permission.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<PermissionData> CREATOR = new Parcelable.Creator<PermissionData>() {
        public PermissionData createFromParcel(Parcel in) {
            return new PermissionData(in);
        }

        public PermissionData[] newArray(int size) {
            return new PermissionData[size];
        }
    };
}
