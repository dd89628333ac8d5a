/*
 * Wraps a training preview as a news-feed item, adding that one field on top of the inherited
 * state that Gson reads from JSON. The training is written to the Parcel after everything the
 * superclass writes. The Parcel constructor reads it back at the same point, so the two orders
 * must stay matched.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.training.TrainingPreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentTraining
        extends NewsFeedContentPost {

    public static final String TYPE = "training";


    @SerializedName ("training")
    public TrainingPreview training;


    public NewsFeedContentTraining () {

        super ();
    }

    public NewsFeedContentTraining (Parcel in) {

        super (in);
        // readParcelable needs TrainingPreview's class loader to rebuild the nested object, and a
        // null training written earlier comes back as null.
        this.training = in.readParcelable (TrainingPreview.class.getClassLoader ());
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeParcelable (this.training, flags);
    }

    public static final Parcelable.Creator<NewsFeedContentTraining> CREATOR = new Parcelable.Creator<NewsFeedContentTraining> () {

        @Override
        public NewsFeedContentTraining createFromParcel (Parcel source) {

            return new NewsFeedContentTraining (source);
        }

        @Override
        public NewsFeedContentTraining[] newArray (int size) {

            return new NewsFeedContentTraining[size];
        }
    };
}
