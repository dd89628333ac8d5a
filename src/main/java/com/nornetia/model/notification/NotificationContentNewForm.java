/*
 * Holds a new-form notification. Gson maps the JSON "data" object to form, and the Parcel form is
 * the NotificationContent fields followed by form. The Parcel constructor must read in the order
 * writeToParcel writes.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NotificationContentNewForm extends NotificationContent {

    public static final String TYPE = "new_form";

    @SerializedName("data")
    public NotificationContentNewFormData form;

    public NotificationContentNewForm() {
    }

    public NotificationContentNewForm(Parcel source) {
        super(source);
        // Follows super(source) to match writeToParcel. A null form is written as a null marker
        // and read back as null.
        form = source.readParcelable(NotificationContentNewFormData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(form, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewForm> CREATOR = new Creator<NotificationContentNewForm>() {
        @Override
        public NotificationContentNewForm createFromParcel(Parcel source) {
            return new NotificationContentNewForm(source);
        }

        @Override
        public NotificationContentNewForm[] newArray(int size) {
            return new NotificationContentNewForm[size];
        }
    };

}
