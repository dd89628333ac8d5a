package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for a video link with an optional format; it can travel in an Android Parcel or through
 * Java serialization.
 */
public class Video implements Parcelable, Serializable {
    @SerializedName("url")
    public String url;

    @SerializedName("format")
    public VideoFormat format;

    public Video() {
    }

    /**
     * Copy constructor
     * @param video Source video
     */
    public Video(Video video) {
        this.url = video.url;
        this.format = video.format;
    }

    /**
     * Parcelable constructor
     * @param in Parcelable
     */
    public Video(Parcel in) {
        // The read order must match writeToParcel exactly: url, then a presence byte, then the
        // format value only if that byte is 1.
        this.url = in.readString();

        if(in.readByte() == 1) {
            // An unknown integer yields a null format, because fromInteger returns null when
            // nothing matches.
            this.format = VideoFormat.fromInteger(in.readInt());
        }
    }

    /**
     * Required method for Parcelable
     * @param dest Parcelable container
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);

        // A presence byte is written so that a null format round-trips as null instead of needing
        // a sentinel int.
        if(this.format != null) {
            dest.writeByte((byte)0x01);
            dest.writeInt(this.format.getValue());
        }
        else {
            dest.writeByte((byte)0x00);
        }
    }

    /**
     * Required method for Parcelable
     * @return Flags
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A CREATOR field that generates instances of your Parcelable class from a Parcel
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
