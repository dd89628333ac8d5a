/*
 * A hashtag with its name and its post count, which the JSON sends as "count". It can be parceled
 * to pass between Android components.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HashTag implements Parcelable {

    @SerializedName("name")
    public String name;

    @SerializedName("count")
    public int nbPosts;

    public HashTag() {
    }

    /**
     * Reads name and then count, matching the order in writeToParcel.
     */
    public HashTag(Parcel in) {
        name = in.readString();
        nbPosts = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(nbPosts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HashTag> CREATOR = new Parcelable.Creator<HashTag>() {
        public HashTag createFromParcel(Parcel source) {
            return new HashTag(source);
        }

        public HashTag[] newArray(int size) {
            return new HashTag[size];
        }
    };

}
