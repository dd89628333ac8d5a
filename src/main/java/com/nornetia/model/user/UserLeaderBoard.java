/*
 * A leaderboard row: a full UserPreview plus the score and the video link, both kept as the
 * server's strings. Copying and parcelling build on UserPreview and append the two strings after
 * its fields.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.google.gson.annotations.SerializedName;

/**
 * A row of a workout leaderboard: the user, the score and the link to the video of the score.
 */
public class UserLeaderBoard extends UserPreview {

    @SerializedName("score")
    public String score;

    @SerializedName("video")
    public String video;

    public UserLeaderBoard() {
    }

    /**
     * The preview fields are copied through UserPreview, then the two strings.
     */
    public UserLeaderBoard(UserLeaderBoard source) {
        super(source);
        this.score = source.score;
        this.video = source.video;
    }

    /**
     * The two strings follow everything UserPreview reads, matching the order of writeToParcel.
     */
    public UserLeaderBoard(Parcel in) {
        super(in);
        this.score = in.readString();
        this.video = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(score);
        dest.writeString(video);
    }

    /**
     * Returns a UserLeaderBoard so the clone keeps score and video.
     */
    @Override
    public Author clone() {
        return new UserLeaderBoard(this);
    }

    public static final Parcelable.Creator<UserLeaderBoard> CREATOR = new Parcelable.Creator<UserLeaderBoard>() {
        public UserLeaderBoard createFromParcel(Parcel in) {
            return new UserLeaderBoard(in);
        }

        public UserLeaderBoard[] newArray(int size) {
            return new UserLeaderBoard[size];
        }
    };
}
