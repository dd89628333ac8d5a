/*
 * Holds a favorite entry that Gson maps from JSON: a URL and three no-result strings. It can be
 * copied field by field or passed through an Android Parcel. The Parcel constructor reads the
 * strings back in the order writeToParcel writes them.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Favorite implements Parcelable, Serializable {

    @SerializedName("url")
    public String url;

    @SerializedName("no_result_title")
    public String noResultTitle;

    @SerializedName("no_result_subtitle")
    public String noResultSubtitle;

    @SerializedName("no_result_image")
    public String noResultImage;


    public Favorite() {
        // empty
    }

    /**
     * Shallow field copy of all four strings; a null argument throws NullPointerException.
     */
    public Favorite(Favorite favorite) {
        url = favorite.url;
        noResultTitle = favorite.noResultTitle;
        noResultSubtitle = favorite.noResultSubtitle;
        noResultImage = favorite.noResultImage;
    }

    /**
     * Reads the four strings in the exact order writeToParcel writes them, so reordering either
     * side swaps fields on the receiving end.
     */
    public Favorite(Parcel parcel) {
        url = parcel.readString();
        noResultTitle = parcel.readString();
        noResultSubtitle = parcel.readString();
        noResultImage = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeString(url);
        parcel.writeString(noResultTitle);
        parcel.writeString(noResultSubtitle);
        parcel.writeString(noResultImage);
    }

    /**
     * Lets Android rebuild Favorite objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {

        @Override
        public Favorite createFromParcel(Parcel parcel) {
            return new Favorite(parcel);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };

}
