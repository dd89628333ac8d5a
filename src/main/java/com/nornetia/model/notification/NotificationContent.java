/*
 * Base of the notification contents: it holds the type string and author, and can be both
 * parcelled and Java-serialized. Subclasses call super(source) and super.writeToParcel first and
 * then append their own fields, so type and author always lead each content's parcel data. This
 * class's own CREATOR rebuilds only these base fields.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Content of a notification; NotificationContentConverter picks the subclass from "type".
 * Subclasses write their fields after these.
 */
public class NotificationContent implements Parcelable, Serializable {

    /**
     * The type is kept in the parcel too, so a rebuilt content still reports its JSON type.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("author")
    public Author author;

    public NotificationContent() {
    }

    public NotificationContent(Parcel source) {
        type = source.readString();
        author = source.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(author, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContent> CREATOR = new Creator<NotificationContent>() {
        @Override
        public NotificationContent createFromParcel(Parcel source) {
            return new NotificationContent(source);
        }

        @Override
        public NotificationContent[] newArray(int size) {
            return new NotificationContent[size];
        }
    };
}
