/*
 * Holds the content of a news-feed item for starting on the app: a title, button text, images, a
 * list of steps and advice. Gson reads it from JSON, and it passes between Android components as a
 * Parcelable. Parcel reading and writing use the same field order after the superclass state. A
 * field added on one side must therefore be added on the other at the same position.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.StartOnAdvices;
import com.nornetia.model.StartOnStep;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentStartOnApp
        extends NewsFeedContent {

    public static final String TYPE = "beginning_temp";


    @SerializedName ("title")
    public String title;

    @SerializedName ("btn")
    public String button;

    @SerializedName ("images")
    public ArrayList<Image> picture;

    @SerializedName ("steps")
    public ArrayList<StartOnStep> steps;

    @SerializedName ("advices")
    public StartOnAdvices advices;



    public NewsFeedContentStartOnApp () {

        super ();
    }

    public NewsFeedContentStartOnApp (Parcel in) {

        super (in);
        this.title = in.readString ();
        this.button = in.readString ();
        // Each list is created empty before readList, which fills a list it is given rather than
        // returning one.
        this.picture = new ArrayList<> ();
        in.readList (this.picture, Image.class.getClassLoader ());
        this.steps = new ArrayList<> ();
        in.readList (this.steps, StartOnStep.class.getClassLoader ());
        this.advices = in.readParcelable (StartOnAdvices.class.getClassLoader ());
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeString (this.title);
        dest.writeString (this.button);
        dest.writeList (this.picture);
        dest.writeList (this.steps);
        // writeParcelable accepts a null advices value, and readParcelable then reads it back as
        // null.
        dest.writeParcelable (this.advices, flags);
    }

    public static final Parcelable.Creator<NewsFeedContentStartOnApp> CREATOR = new Parcelable.Creator<NewsFeedContentStartOnApp> () {

        @Override
        public NewsFeedContentStartOnApp createFromParcel (Parcel source) {

            return new NewsFeedContentStartOnApp (source);
        }

        @Override
        public NewsFeedContentStartOnApp[] newArray (int size) {

            return new NewsFeedContentStartOnApp[size];
        }
    };
}
