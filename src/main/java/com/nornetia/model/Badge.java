/*
 * Models a badge with name, description, date, count and a list of images. It can be built by
 * Gson, by copy, from raw strings or from a Parcel. The copy constructor deep-copies each Image,
 * so edits to the copy's images do not reach the source. Parcel reading and writing share one
 * field order after BaseModel's id.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.HelpUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Badge extends BaseModel {

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("date")
    public String date;

    @SerializedName("count")
    public int count;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("url")
    private String url;

    public Badge() {
        super();
    }

    /**
     * A null image list in the source stays null in the copy.
     */
    public Badge(final Badge source) {
        super(source);
        this.url = source.url;
        this.name = source.name;
        this.description = source.description;
        this.date = source.date;
        this.count = source.count;
        if (source.images != null) {
            this.images = new ArrayList<>();
            for (final Image image : source.images) {
                this.images.add(new Image(image));
            }
        }
    }

    /**
     * Parses id and count from strings through HelpUtils. The two URLs are stored as images, not
     * in the url field: index 0 holds the THUMBNAIL image and index 1 the SMALL image.
     */
    public Badge(final String id, final String name, final String description, final String date, final String count, final String thumbnailUrl, final String url) {
        this();
        this.id = HelpUtils.toLong(id);
        this.name = name;
        this.description = description;
        this.date = date;
        this.count = HelpUtils.toInt(count);

        this.images = new ArrayList<>();
        this.images.add(new Image(thumbnailUrl, ImageLabel.THUMBNAIL));
        this.images.add(new Image(url, ImageLabel.SMALL));
    }



    /**
     * The field order url, name, description, date, count, images must match writeToParcel. The
     * images list is created before readList fills it, so an unparcelled badge never has a null
     * list.
     */
    public Badge(final Parcel source) {
        super(source);
        this.url = source.readString();
        this.name = source.readString();
        this.description = source.readString();
        this.date = source.readString();
        this.count = source.readInt();

        this.images = new ArrayList<>();
        source.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.url);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.date);
        parcel.writeInt(this.count);
        parcel.writeList(this.images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a Badge from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(final Parcel source) {
            return new Badge(source);
        }

        @Override
        public Badge[] newArray(final int size) {
            return new Badge[size];
        }
    };
}
