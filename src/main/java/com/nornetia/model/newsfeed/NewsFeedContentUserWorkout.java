/*
 * Attaches a workout preview, read from the JSON key workout, to the user-data news-feed content
 * it extends. Its Parcel layout is the superclass state followed by the workout.
 * NewsFeedContentWod extends this class and appends its title after that, so changing this layout
 * also shifts what that subclass reads.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.workout.WorkoutPreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentUserWorkout
        extends NewsFeedContentUserData {

    public static final String TYPE = "user_workout";


    @SerializedName ("workout")
    public WorkoutPreview workout;


    public NewsFeedContentUserWorkout () {

        super ();
    }

    public NewsFeedContentUserWorkout (Parcel in) {

        super (in);
        // WorkoutPreview's class loader lets readParcelable rebuild the nested preview, and a null
        // workout comes back as null.
        this.workout = in.readParcelable (WorkoutPreview.class.getClassLoader ());
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeParcelable (this.workout, flags);
    }

    public static final Parcelable.Creator<NewsFeedContentUserWorkout> CREATOR = new Parcelable.Creator<NewsFeedContentUserWorkout> () {

        @Override
        public NewsFeedContentUserWorkout createFromParcel (Parcel source) {

            return new NewsFeedContentUserWorkout (source);
        }

        @Override
        public NewsFeedContentUserWorkout[] newArray (int size) {

            return new NewsFeedContentUserWorkout[size];
        }
    };
}
