/*
 * Holds one card button as Gson reads it from JSON: a title, the url it opens and an optional
 * Popup. It can pass between Android components as a Parcelable or through Java serialization. The
 * Parcel constructor must read fields in the exact order writeToParcel writes them, title, url,
 * then popup; Popup keeps the same rule for its four strings.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A button of a card: its title, the url it opens, or the popup it shows.
 */
public class Action implements Parcelable, Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("popup")
    public Popup popup;

    public Action() {
    }

    /**
     * Used by CREATOR. popup is read with Popup's class loader, and a null popup written by
     * writeParcelable comes back as null.
     */
    public Action(Parcel in) {
        title = in.readString();
        url = in.readString();
        popup = in.readParcelable(Popup.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        // Written as a nested Parcelable, so reading it back relies on Popup's own CREATOR.
        dest.writeParcelable(popup, flags);
    }

    /**
     * Android finds this static field by name to rebuild an Action from a Parcel.
     */
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * A popup with its title, text and button label, and the url its button opens.
     */
    public static class Popup implements Parcelable, Serializable {

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        @SerializedName("button")
        public String button;

        @SerializedName("url")
        public String url;

        public Popup() {
        }

        /**
         * Reads the four strings in the order writeToParcel writes them.
         */
        public Popup(Parcel in) {
            title = in.readString();
            content = in.readString();
            button = in.readString();
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(button);
            dest.writeString(url);
        }

        public static final Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {
            public Popup createFromParcel(Parcel in) {
                return new Popup(in);
            }

            public Popup[] newArray(int size) {
                return new Popup[size];
            }
        };
    }
}
