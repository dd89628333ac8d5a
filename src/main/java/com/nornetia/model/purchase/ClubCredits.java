/*
 * Holds the credits the user has in one club and the expiry text the server sends, parcelled as
 * club, then credits, then expiresAt. The club preview is written with writeParcelable and read
 * back with ClubPreview's class loader. The three writes must stay in the same order as the three
 * reads.
 */
package com.nornetia.model.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.club.ClubPreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The credits the user holds in one club.
 */
public class ClubCredits implements Parcelable, Serializable {

    @SerializedName("club")
    public ClubPreview club;

    @SerializedName("credits")
    public int credits;

    @SerializedName("expires_at")
    public String expiresAt;

    public ClubCredits() {
    }

    public ClubCredits(Parcel in) {
        club = in.readParcelable(ClubPreview.class.getClassLoader());
        credits = in.readInt();
        expiresAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the club's class, which readParcelable uses to rebuild it;
        // a null club is written and read back as null.
        dest.writeParcelable(club, flags);
        dest.writeInt(credits);
        dest.writeString(expiresAt);
    }

    public static final Parcelable.Creator<ClubCredits> CREATOR = new Parcelable.Creator<ClubCredits>() {
        public ClubCredits createFromParcel(Parcel in) {
            return new ClubCredits(in);
        }

        public ClubCredits[] newArray(int size) {
            return new ClubCredits[size];
        }
    };
}
