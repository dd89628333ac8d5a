/*
 * Holds a video class as Gson parses it from the JSON keys, and carries it between Android
 * components through a Parcel or through Java serialization. writeToParcel writes the url, the
 * private flag, the coach parcelable, the live and embedded flags and the live URL. It then writes
 * an int flag and, when a live time is set, its milliseconds. The Parcel constructor reads those
 * same values in the same order, and CREATOR hands every Parcel read to that constructor.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class VideoClass implements Parcelable, Serializable {
    @SerializedName("url")
    public String url;

    @SerializedName("is_private")
    public boolean isPrivate;

    @SerializedName("coach")
    public UserPreview coach;

    @SerializedName("is_live")
    public boolean isLive;

    @SerializedName("is_embedded")
    public boolean isEmbedded;

    @SerializedName("live_url")
    public String liveUrl;

    @SerializedName("live_datetime")
    public DateTime liveDateTime;

    public VideoClass() {
    }

    /**
     * Copy constructor
     * @param vc Source video class
     */
    public VideoClass(VideoClass vc) {
        // url, liveUrl and liveDateTime keep the same references as the source. Only coach gets a
        // new UserPreview built from the source's coach.
        this.url = vc.url;
        this.isPrivate = vc.isPrivate;

        // A null coach stays null in the copy, so the UserPreview constructor is never given null.
        if(vc.coach != null) {
            this.coach = new UserPreview(vc.coach);
        }

        this.isLive = vc.isLive;
        this.isEmbedded = vc.isEmbedded;
        this.liveUrl = vc.liveUrl;
        this.liveDateTime = vc.liveDateTime;
    }

    /**
     * Parcelable constructor
     * @param in Parcelable
     */
    public VideoClass(Parcel in) {
        // Reads must follow writeToParcel's order exactly. A field added on one side at a
        // different position shifts every later read.
        url = in.readString();
        // Booleans travel as single bytes. 0x01 reads as true and any other byte reads as false.
        isPrivate = in.readByte() == 0x01;
        // UserPreview's class loader lets the nested parcelable be rebuilt. A null coach written
        // by writeParcelable comes back as null.
        coach = in.readParcelable(UserPreview.class.getClassLoader());
        isLive = in.readByte() == 0x01;
        isEmbedded = in.readByte() == 0x01;
        liveUrl = in.readString();

        // An int presence flag comes before the timestamp: 1 means milliseconds follow, and 0
        // means nothing follows, so liveDateTime stays null.
        if(in.readInt() == 0x01) {
            // Only epoch milliseconds are stored, so the rebuilt DateTime takes the default time
            // zone.
            liveDateTime = new DateTime(in.readLong());
        }
    }

    /**
     * Required method for Parcelable
     * @param dest Parcelable container
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (isPrivate ? 0x01 : 0x00));
        dest.writeParcelable(coach, flags);
        dest.writeByte((byte) (isLive ? 0x01 : 0x00));
        dest.writeByte((byte) (isEmbedded ? 0x01 : 0x00));
        dest.writeString(liveUrl);

        // The flag is a full int here, which is why the constructor reads it with readInt rather
        // than readByte.
        if(liveDateTime != null) {
            dest.writeInt(0x01);
            dest.writeLong(liveDateTime.getMillis());
        }
        else {
            dest.writeInt(0x00);
        }
    }

    /**
     * Required method for Parcelable
     * @return Flags
     */
    @Override
    public int describeContents() {
        // No file descriptors are among the written values, so no content flags are set.
        return 0;
    }

    /**
     * A CREATOR field that generates instances of your Parcelable class from a Parcel
     */
    public static final Creator<VideoClass> CREATOR = new Creator<VideoClass>() {
        @Override
        public VideoClass createFromParcel(Parcel in) {
            return new VideoClass(in);
        }

        @Override
        public VideoClass[] newArray(int size) {
            return new VideoClass[size];
        }
    };
}
