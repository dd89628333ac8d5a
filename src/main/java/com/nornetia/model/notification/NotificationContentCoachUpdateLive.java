/*
 * Carries a live workout update from a coach: the shared notification fields plus data, the update
 * payload that Gson reads from the "data" key and that the club variant shares.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;

/**
 * A coach updated a live workout.
 */
public class NotificationContentCoachUpdateLive extends NotificationContent {

    public static final String TYPE = "coach_update_live";

    @SerializedName("data")
    public NotificationContentUpdateLiveData data;

    public NotificationContentCoachUpdateLive() {
    }

    public NotificationContentCoachUpdateLive(Parcel source) {
        // super(source) consumes the base fields first; data is read next, matching the order
        // writeToParcel uses.
        super(source);
        data = source.readParcelable(NotificationContentUpdateLiveData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flags are passed on so the nested payload is written under the same write flags as
        // this object.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentCoachUpdateLive> CREATOR = new Creator<NotificationContentCoachUpdateLive>() {
        @Override
        public NotificationContentCoachUpdateLive createFromParcel(Parcel source) {
            return new NotificationContentCoachUpdateLive(source);
        }

        @Override
        public NotificationContentCoachUpdateLive[] newArray(int size) {
            return new NotificationContentCoachUpdateLive[size];
        }
    };
}
