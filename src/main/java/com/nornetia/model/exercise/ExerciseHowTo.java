/*
 * Holds a caption and a list of images, filled by Gson from the "caption" and "images" keys, and
 * passable through Android Parcels or Java serialization. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, first the string and then the list, so the two
 * must change together.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseHowTo implements Parcelable, Serializable {
    //#################
	//ATTRIBUTES
	//#################
	@SerializedName("caption") public String caption;
	@SerializedName("images")  public ArrayList<Image> images;

	//#################
	//CONSTRUCTOR
	//#################
	public ExerciseHowTo() {
	    //Empty constructor
	}

	//#################
    //PARCELABLE
    //#################
    @SuppressWarnings("unchecked")
    public ExerciseHowTo(final Parcel in) {
        caption = in.readString();
        // readList appends into an existing list, so the list is created first; after unparcelling
        // it is never null.
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int i) {
        dest.writeString(caption);
        dest.writeList(images);
    }

    public static final Parcelable.Creator<ExerciseHowTo> CREATOR
            = new Parcelable.Creator<ExerciseHowTo>() {
        public ExerciseHowTo createFromParcel(final Parcel in) {
            return new ExerciseHowTo(in);
        }

        public ExerciseHowTo[] newArray(final int size) {
            return new ExerciseHowTo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
