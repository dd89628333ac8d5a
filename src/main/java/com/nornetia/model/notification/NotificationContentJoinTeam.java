/*
 * Carries a team-join notification with the team summary Gson reads from the "data" key into team.
 * The summary is parceled after the shared notification fields as a nested Parcelable.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.nornetia.model.team.TeamPreview;

/**
 * The user joined a team.
 */
public class NotificationContentJoinTeam extends NotificationContent {

    public static final String TYPE = "join_team";

    /**
     * Maps the JSON key "data", not "team".
     */
    @SerializedName("data")
    public TeamPreview team;

    public NotificationContentJoinTeam() {
    }

    public NotificationContentJoinTeam(Parcel source) {
        super(source);
        // Reading team right after super(source) mirrors writeToParcel; any field added later must
        // go after it in both places.
        team = source.readParcelable(TeamPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(team, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentJoinTeam> CREATOR = new Creator<NotificationContentJoinTeam>() {
        @Override
        public NotificationContentJoinTeam createFromParcel(Parcel source) {
            return new NotificationContentJoinTeam(source);
        }

        @Override
        public NotificationContentJoinTeam[] newArray(int size) {
            return new NotificationContentJoinTeam[size];
        }
    };
}
