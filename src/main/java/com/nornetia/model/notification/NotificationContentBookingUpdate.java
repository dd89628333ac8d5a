/*
 * Models a booking-change notification content whose payload Gson reads from "data" into the
 * nested Data holder, which carries only the booking id. Both levels are Parcelable. The outer
 * class writes the base fields and then Data as a nested parcelable, and Data writes its single
 * string. Each constructor reads in that same order, and readParcelable rebuilds Data through its
 * own CREATOR, found via Data's class loader.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A booking of the user was changed by its club (the author); data holds the booking's id.
 */
public class NotificationContentBookingUpdate extends NotificationContent {

    public static final String TYPE = "update_booking";

    @SerializedName("data")
    public Data data;

    public NotificationContentBookingUpdate() {
    }

    public NotificationContentBookingUpdate(Parcel source) {
        super(source);
        // Data's class loader is passed so the nested class can be resolved when it is read back.
        data = source.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentBookingUpdate> CREATOR = new Creator<NotificationContentBookingUpdate>() {
        @Override
        public NotificationContentBookingUpdate createFromParcel(Parcel source) {
            return new NotificationContentBookingUpdate(source);
        }

        @Override
        public NotificationContentBookingUpdate[] newArray(int size) {
            return new NotificationContentBookingUpdate[size];
        }
    };

    /**
     * The booking concerned.
     */
    public static class Data implements Parcelable {

        @SerializedName("booking_id")
        public String booking_id;

        public Data() {
        }

        /**
         * Reads the one string that Data writes; any field added to Data must be written and read
         * at the same position.
         */
        public Data(Parcel source) {
            booking_id = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(booking_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
