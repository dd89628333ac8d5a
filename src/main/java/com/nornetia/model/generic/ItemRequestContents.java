/*
 * Represents a request card carrying a message, an Author and a Content kind that Gson reads from
 * the JSON key type. In a Parcel the message comes first, then the author via writeParcelable,
 * then a presence byte and, when present, the Content ordinal, and the reading constructor follows
 * the same steps. Content maps each kind to its JSON string and can be looked up from an ordinal.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemRequestContents implements Parcelable, Serializable, GenericItem {
    public static final String TYPE = "request";

    @SerializedName("message")
    public String message;

    @SerializedName("author")
    public Author author;

    /**
     * Gson matches the JSON string against each constant's SerializedName, so for example
     * workout_class gives VIDEO_CLASSES.
     */
    @SerializedName("type")
    public Content content;

    public ItemRequestContents() {}

    public ItemRequestContents(Parcel in) {
        this.message = in.readString();
        this.author = in.readParcelable(Author.class.getClassLoader());
        // Byte 1 means an ordinal byte follows, while byte 0 leaves content null.
        if (in.readByte() == 1) {
            this.content = Content.fromInteger(in.readByte());
        }
    }

    /*
      Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeParcelable(this.author, flags);
        if (content != null) {
            dest.writeByte((byte) 1);
            dest.writeByte((byte) content.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<ItemRequestContents> CREATOR = new Parcelable.Creator<ItemRequestContents>() {
        @Override
        public ItemRequestContents createFromParcel(Parcel source) {
            return new ItemRequestContents(source);
        }

        @Override
        public ItemRequestContents[] newArray(int size) {
            return new ItemRequestContents[size];
        }
    };

    public enum Content {
        @SerializedName("program")
        PROGRAMS("program"),
        @SerializedName("workout")
        WORKOUTS("workout"),
        @SerializedName("workout_class")
        VIDEO_CLASSES("workout_class"),
        @SerializedName("live")
        LIVES("live"),
        @SerializedName("product")
        PRODUCTS("product"),
        @SerializedName("article")
        ARTICLES("article");

        private final String mType;

        Content(String type) {
            this.mType = type;
        }

        /**
         * Returns the same string as the constant's SerializedName key.
         */
        public String getType() {
            return mType;
        }

        /**
         * Searches values() linearly for the constant whose ordinal equals x. With six constants,
         * 2 gives VIDEO_CLASSES, while 6 or any negative number gives null.
         */
        public static Content fromInteger(int x) {
            for (Content content : Content.values()) {
                if (content.ordinal() == x) {
                    return content;
                }
            }
            return null;
        }
    }
}
