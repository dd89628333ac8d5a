/*
 * Holds a list of ClubPreview entries inherited from DataList plus one boolean read from the JSON
 * key is_only_nornetia_clubs, and moves both through an Android Parcel. The inherited list content
 * is written first and the flag byte after it, so the Parcel constructor and writeToParcel must
 * keep that same order.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.DataList;
import com.google.gson.annotations.SerializedName;

/**
 * Club list from DataList that also carries a flag saying whether only Nornetia clubs are listed.
 */
public class ClubsList extends DataList<ClubPreview> {

    @SerializedName("is_only_nornetia_clubs")
    public boolean isOnlyNornetiaClubs;

    public ClubsList() {

    }

    public ClubsList(Parcel in) {
        // The parent must read its part before the flag byte, because writeToParcel writes the
        // parent data first.
        super(in);
        // Only the byte value 1 reads back as true, and writeToParcel emits 1 for true and 0 for
        // false.
        isOnlyNornetiaClubs = in.readByte() == 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isOnlyNornetiaClubs ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClubsList> CREATOR = new Parcelable.Creator<ClubsList>() {
        @Override
        public ClubsList createFromParcel(Parcel in) {
            return new ClubsList(in);
        }

        @Override
        public ClubsList[] newArray(int size) {
            return new ClubsList[size];
        }
    };
}
