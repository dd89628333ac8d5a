/*
 * Carries a notification about a customer's training, with the training summary Gson reads from
 * the "data" key into the field named training. The summary travels as a nested Parcelable after
 * the shared notification fields.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.nornetia.model.training.TrainingPreview;

/**
 * A customer of the coach did a training.
 */
public class NotificationContentCustomerTraining extends NotificationContent {

    public static final String TYPE = "customer_training";

    /**
     * The JSON key is "data" although the field is named training; renaming the field leaves the
     * mapping unchanged, changing the annotation does not.
     */
    @SerializedName("data")
    public TrainingPreview training;

    public NotificationContentCustomerTraining() {
    }

    public NotificationContentCustomerTraining(Parcel source) {
        // Read after the base fields, in the order writeToParcel writes them.
        super(source);
        training = source.readParcelable(TrainingPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(training, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentCustomerTraining> CREATOR = new Creator<NotificationContentCustomerTraining>() {
        @Override
        public NotificationContentCustomerTraining createFromParcel(Parcel source) {
            return new NotificationContentCustomerTraining(source);
        }

        @Override
        public NotificationContentCustomerTraining[] newArray(int size) {
            return new NotificationContentCustomerTraining[size];
        }
    };
}
