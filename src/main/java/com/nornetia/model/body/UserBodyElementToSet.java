/*
 * Builds the payload for writing one body-metric value: the PermissionData part is taken from a
 * BodyDataElement, and the metric id is added. Parcel reading and writing handle the superclass
 * fields first and then the id as an ordinal.
 */
package com.nornetia.model.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.PermissionData;
import com.google.gson.annotations.SerializedName;

public class UserBodyElementToSet extends PermissionData<String> {

    @SerializedName("id")
    private BodyData id;


    /**
     * The inherited part is built from the element first, then the metric id is copied.
     */
    public UserBodyElementToSet(BodyDataElement element) {
        super(element);

        this.id = element.id;
    }

    // CONSTRUCTORS ///////////////////////////////////////////////////////////


    public UserBodyElementToSet() {
    }

    // PARCELABLE /////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<UserBodyElementToSet> CREATOR = new Parcelable.Creator<UserBodyElementToSet>() {

        @Override
        public UserBodyElementToSet createFromParcel(Parcel source) {
            return new UserBodyElementToSet(source);
        }

        @Override
        public UserBodyElementToSet[] newArray(int size) {
            return new UserBodyElementToSet[size];
        }
    };

    public UserBodyElementToSet(Parcel parcel) {
        super(parcel);

        // Read after the superclass fields, mirroring writeToParcel.
        id = BodyData.fromInteger(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // id must not be null, because ordinal() is called on it.
        dest.writeInt(id.ordinal());
    }
}
