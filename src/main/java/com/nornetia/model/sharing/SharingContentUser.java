/*
 * Adds a selected flag to the user preview so a user list can track which entries are picked for
 * sharing. The flag travels through the Parcel after the parent's fields.
 */
package com.nornetia.model.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.user.UserPreview;

public class SharingContentUser extends UserPreview {

    /**
     * Defaults to false and is kept in the parcel as one byte.
     */
    private boolean selected;

    public SharingContentUser() {
    }

    public SharingContentUser(Parcel in) {
        // The parent's fields come first, so this constructor must read them before the flag,
        // matching writeToParcel.
        super(in);
        // Only the byte 1 means selected; 0 or any other byte reads as false.
        selected = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SharingContentUser> CREATOR = new Parcelable.Creator<SharingContentUser>() {
        @Override
        public SharingContentUser createFromParcel(Parcel in) {
            return new SharingContentUser(in);
        }

        @Override
        public SharingContentUser[] newArray(int size) {
            return new SharingContentUser[size];
        }
    };

}
