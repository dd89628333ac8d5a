/*
 * Describes an image by id, URL, label and pixel size as mapped by Gson, plus a local resource id.
 * Equality depends only on label and URL. In a Parcel, a presence byte goes before the optional
 * label code.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Parcelable, Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("url")
    public String url;

    @SerializedName("label")
    public ImageLabel label;

    /**
     * Starts at -1; the copy and Parcel constructors neither copy nor restore it, so it reverts to
     * -1 after either.
     */
    public int resId = -1;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    public Image() {
        // empty
    }

    public Image(Image image) {
        id = image.id;
        url = image.url;
        label = image.label;
        width = image.width;
        height = image.height;
    }

    /**
     * Leaves id null and width and height at 0.
     */
    public Image(String url, ImageLabel label) {
        this.url = url;
        this.label = label;
    }


    public Image(Parcel parcel) {
        id = parcel.readString();
        url = parcel.readString();
        // A byte of 1 means a label code follows; 0 means the label was null and no code was
        // written.
        if(parcel.readByte() == 1) {
            label = com.nornetia.model.ImageLabel.fromInteger(parcel.readInt());
        }

        width = parcel.readInt();
        height = parcel.readInt();
    }

    @Override
    public boolean equals(Object o) {
        // Two images are equal when their labels are the same constant and their URLs match under
        // StringUtils.equals; id, size and resId are ignored.
        Image i = (Image) o;
        if (i == null) {
            return false;
        }
        return label == i.label
            && StringUtils.equals(url, i.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeString(id);
        parcel.writeString(url);
        // The presence byte tells the reader whether an int follows. The order id, url, label,
        // width, height must match the Parcel constructor.
        if(label != null) {
            parcel.writeByte((byte) 1);
            parcel.writeInt(label.getValue());
        } else {
            parcel.writeByte((byte) 0);
        }

        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel parcel) {
            return new Image(parcel);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

}
