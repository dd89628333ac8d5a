/*
 * Describes an identification card for a club with a title, a caption, a link, an external-link
 * flag, images and a ClubPreview. Gson fills the fields from their JSON keys. The Parcel form
 * writes the three strings, the flag byte, the image list and the club in that order, and the
 * reading constructor mirrors it step for step.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.club.ClubPreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents club details
 */
public class ItemIdentification implements Parcelable, Serializable, GenericItem{

    public static final String TYPE = "identification";

    @SerializedName("title")
    public String title;

    @SerializedName("caption")
    public String caption;

    @SerializedName("url")
    public String url;

    @SerializedName("is_external_link")
    public boolean isExternalLink;

    /**
     * Despite the singular field name, this holds the whole JSON images array.
     */
    @SerializedName("images")
    public ArrayList<Image> image;

    @SerializedName("club")
    public ClubPreview club;


    public ItemIdentification() {}


    public ItemIdentification(Parcel in) {
        this.title = in.readString();
        this.caption = in.readString();
        this.url = in.readString();
        // Stored as byte 1 for true and 0 for false, and only 1 reads back as true.
        this.isExternalLink = in.readByte() == 1;
        this.image = new ArrayList<>();
        in.readList(this.image, Image.class.getClassLoader());
        // The club is written with writeParcelable, which records its class so that readParcelable
        // can rebuild it with ClubPreview's class loader. It must stay last to match the write
        // order.
        this.club = in.readParcelable(ClubPreview.class.getClassLoader());
    }

    /*
      Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.caption);
        dest.writeString(this.url);
        dest.writeByte((byte) (this.isExternalLink ? 1 : 0));
        dest.writeList(this.image);
        dest.writeParcelable(this.club, flags);
    }

    public static final Parcelable.Creator<ItemIdentification> CREATOR = new Parcelable.Creator<ItemIdentification>() {
        @Override
        public ItemIdentification createFromParcel(Parcel source) {
            return new ItemIdentification(source);
        }

        @Override
        public ItemIdentification[] newArray(int size) {
            return new ItemIdentification[size];
        }
    };
}
