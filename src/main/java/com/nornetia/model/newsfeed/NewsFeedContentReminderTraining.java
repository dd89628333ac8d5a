/*
 * Models a news-feed reminder about trainings. Gson fills it from JSON through the SerializedName
 * keys, and it travels between Android components as a Parcelable. The Parcel constructor reads
 * the superclass state first, then this class's fields in exactly the order writeToParcel writes
 * them, so the two must change together. getImages chooses the images to show: the item's own list
 * first, otherwise those of its activity.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.activity.ActivityType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentReminderTraining
        extends NewsFeedContent {

    public static final String TYPE = "reminder_training";


    @SerializedName ("training_id")
    public String id;

    @SerializedName ("total_training")
    public int trainingsCount;

    @SerializedName ("title")
    public String title;

    @SerializedName ("content")
    public String message;

    @SerializedName ("btn")
    public String button;

    @SerializedName ("images")
    public ArrayList<Image> picture;

    @SerializedName ("activity")
    public ActivityType type;



    /**
     * Returns picture whenever it is non-null, even if it is empty. Otherwise it returns the
     * activity type's images, or null when both picture and type are null.
     */
    public ArrayList<Image> getImages () {
        ArrayList<Image> images = null;
        if (this.picture == null) {
            if (this.type != null) {
                images = this.type.images;
            }
        }
        else {
            images = this.picture;
        }

        return images;
    }



    public NewsFeedContentReminderTraining () {

        super ();
    }

    public NewsFeedContentReminderTraining (Parcel in) {

        super (in);
        this.id = in.readString ();
        this.trainingsCount = in.readInt ();
        this.title = in.readString ();
        this.message = in.readString ();
        this.button = in.readString ();
        // readList appends into a list it is given rather than returning one, so an empty list
        // must exist before reading.
        this.picture = new ArrayList<> ();
        in.readList (this.picture, Image.class.getClassLoader ());
        // A presence byte comes before the optional activity. Only the value 1 means an
        // ActivityType follows; any other value leaves type null.
        byte tmpType = in.readByte ();
        if (tmpType == 1) {
            this.type = in.readParcelable (ActivityType.class.getClassLoader ());
        }
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeString (this.id);
        dest.writeInt (this.trainingsCount);
        dest.writeString (this.title);
        dest.writeString (this.message);
        dest.writeString (this.button);
        dest.writeList (this.picture);
        // The marker byte tells the reader whether a parcelable follows, matching the check in the
        // Parcel constructor.
        if (this.type != null) {
            dest.writeByte ((byte) 1);
            dest.writeParcelable (this.type, flags);
        }
        else {
            dest.writeByte ((byte) 0);
        }
    }

    public static final Parcelable.Creator<NewsFeedContentReminderTraining> CREATOR = new Parcelable.Creator<NewsFeedContentReminderTraining> () {

        @Override
        public NewsFeedContentReminderTraining createFromParcel (Parcel source) {

            return new NewsFeedContentReminderTraining (source);
        }

        @Override
        public NewsFeedContentReminderTraining[] newArray (int size) {

            return new NewsFeedContentReminderTraining[size];
        }
    };
}
