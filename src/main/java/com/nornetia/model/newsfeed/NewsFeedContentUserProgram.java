/*
 * Attaches a program preview, read from the JSON key program, to the user-data news-feed content
 * it extends. writeToParcel appends the program after the superclass state, and the Parcel
 * constructor reads it back at the same point, so both sides must keep the same order.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.program.ProgramPreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentUserProgram
        extends NewsFeedContentUserData {

    public static final String TYPE = "user_program";


    @SerializedName ("program")
    public ProgramPreview program;


    public NewsFeedContentUserProgram () {

        super ();
    }

    public NewsFeedContentUserProgram (Parcel in) {

        super (in);
        // readParcelable uses ProgramPreview's class loader to rebuild the nested preview, and
        // returns null if a null program was written.
        this.program = in.readParcelable (ProgramPreview.class.getClassLoader ());
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeParcelable (this.program, flags);
    }

    public static final Parcelable.Creator<NewsFeedContentUserProgram> CREATOR = new Parcelable.Creator<NewsFeedContentUserProgram> () {

        @Override
        public NewsFeedContentUserProgram createFromParcel (Parcel source) {

            return new NewsFeedContentUserProgram (source);
        }

        @Override
        public NewsFeedContentUserProgram[] newArray (int size) {

            return new NewsFeedContentUserProgram[size];
        }
    };
}
