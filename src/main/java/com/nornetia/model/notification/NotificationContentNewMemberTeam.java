/*
 * Holds a new-team-member notification whose JSON "data" object is a UserPreview. Parcelling
 * writes the NotificationContent fields first and then the user, and the Parcel constructor reads
 * them back in that same order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

public class NotificationContentNewMemberTeam extends NotificationContent {

    public static final String TYPE = "new_member_team";

    @SerializedName("data")
    public UserPreview user;

    public NotificationContentNewMemberTeam() {
    }

    public NotificationContentNewMemberTeam(Parcel source) {
        super(source);
        // UserPreview's class loader lets the Parcel instantiate the nested Parcelable. Reading it
        // before super(source) would misalign it against what writeToParcel wrote.
        user = source.readParcelable(UserPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewMemberTeam> CREATOR = new Creator<NotificationContentNewMemberTeam>() {
        @Override
        public NotificationContentNewMemberTeam createFromParcel(Parcel source) {
            return new NotificationContentNewMemberTeam(source);
        }

        @Override
        public NotificationContentNewMemberTeam[] newArray(int size) {
            return new NotificationContentNewMemberTeam[size];
        }
    };

}
