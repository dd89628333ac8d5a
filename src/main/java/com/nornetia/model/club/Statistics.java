/*
 * Holds counters from JSON, with views as an int and athletes, coaches, likes and clubs as
 * strings, plus three flags that say whether the coach, club and athlete counts are displayed.
 * Everything moves through a Parcel in one fixed sequence: the int, the four strings, then the
 * three flag bytes. The Parcel constructor must read them in exactly that sequence.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Statistics implements Parcelable {
    @SerializedName("views_count")
    private int nbViews;

    /**
     * The counts are kept as the strings received, and this class does no numeric parsing.
     */
    @SerializedName("athletes_count")
    public String nbAthletes;

    @SerializedName("coachs_count")
    public String nbCoachs;

    @SerializedName("likes_count")
    public String nbLikes;

    @SerializedName("clubs_count")
    public String nbClubs;

    /**
     * The display flags are independent of the count values, so a count may be present while its
     * flag is false.
     */
    @SerializedName("is_displayed_coachs_count")
    public boolean isDisplayedCoachesCount;

    @SerializedName("is_displayed_clubs_count")
    public boolean isDisplayedClubsCount;

    @SerializedName("is_displayed_athletes_count")
    public boolean isDisplayedAthletesCount;


    public Statistics() {

    }

    /**
     * The read order mirrors writeToParcel. Within the string group or the byte group a misorder
     * would not fail; for example, reading nbCoachs before nbAthletes would put the athlete count
     * in the coach field.
     */
    public Statistics(Parcel in) {
        nbViews = in.readInt();
        nbAthletes = in.readString();
        nbCoachs = in.readString();
        nbLikes = in.readString();
        nbClubs = in.readString();
        isDisplayedCoachesCount = in.readByte() == 1;
        isDisplayedClubsCount = in.readByte() == 1;
        isDisplayedAthletesCount = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nbViews);
        dest.writeString(nbAthletes);
        dest.writeString(nbCoachs);
        dest.writeString(nbLikes);
        dest.writeString(nbClubs);
        dest.writeByte((byte) (isDisplayedCoachesCount ? 1 : 0));
        dest.writeByte((byte) (isDisplayedClubsCount ? 1 : 0));
        dest.writeByte((byte) (isDisplayedAthletesCount ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Statistics> CREATOR = new Creator<Statistics>() {
        @Override
        public Statistics createFromParcel(Parcel in) {
            return new Statistics(in);
        }

        @Override
        public Statistics[] newArray(int size) {
            return new Statistics[size];
        }
    };
}
