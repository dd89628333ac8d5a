/*
 * Holds a single club membership state, read by Gson from club_attachment_state and parcelled
 * after the BaseModel fields. The state is written as a presence byte followed by its number from
 * getValue. It is read back through ClubMembership.fromInteger.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class ClubAttachmentStateData extends BaseModel {

    @SerializedName("club_attachment_state")
    private ClubMembership state;

    public ClubAttachmentStateData() {
        super();
    }

    //------------------ Parcelable ---------------------------

    public static final Parcelable.Creator<ClubAttachmentStateData> CREATOR = new Parcelable.Creator<ClubAttachmentStateData>() {
        @Override
        public ClubAttachmentStateData createFromParcel(final Parcel source) {
            return new ClubAttachmentStateData(source);
        }

        @Override
        public ClubAttachmentStateData[] newArray(final int size) {
            return new ClubAttachmentStateData[size];
        }
    };

    public ClubAttachmentStateData(final Parcel source) {
        super(source);

        // A byte 0 means no state was written, leaving state null; an unknown number also yields
        // null.
        if (source.readByte() == 1) {
            this.state = ClubMembership.fromInteger(source.readInt());
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        if (this.state != null) {
            dest.writeByte((byte) 1);
            // Uses the explicit number, not the ordinal, so it must match what
            // ClubMembership.fromInteger accepts.
            dest.writeInt(this.state.getValue());
        } else {
            dest.writeByte((byte) 0);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

}
