/*
 * Carries a live workout update from a club: the shared notification fields plus an update payload
 * in data, the same payload type the coach variant uses.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;

/**
 * A club updated a live workout.
 */
public class NotificationContentClubUpdateLive extends NotificationContent {

    public static final String TYPE = "club_update_live";

    @SerializedName("data")
    public NotificationContentUpdateLiveData data;

    public NotificationContentClubUpdateLive() {
    }

    public NotificationContentClubUpdateLive(Parcel source) {
        // Base fields are read first, then data, in the order writeToParcel writes them; swapping
        // the two calls would misread the parcel.
        super(source);
        data = source.readParcelable(NotificationContentUpdateLiveData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // data may be null; writeParcelable then records a null that readParcelable returns as
        // null.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentClubUpdateLive> CREATOR = new Creator<NotificationContentClubUpdateLive>() {
        @Override
        public NotificationContentClubUpdateLive createFromParcel(Parcel source) {
            return new NotificationContentClubUpdateLive(source);
        }

        @Override
        public NotificationContentClubUpdateLive[] newArray(int size) {
            return new NotificationContentClubUpdateLive[size];
        }
    };
}
