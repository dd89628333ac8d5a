package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Image;
import com.nornetia.model.PhotoEditor;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A picture of a gallery set in its slot. localImage holds a picture picked on the phone and not
 * sent yet; toDelete marks a picture the user removed.
 */
public class GalleryImage implements Parcelable, Serializable {

    @SerializedName("tag")
    public GalleryImageTag tag;

    @SerializedName("image")
    public Image image;

    /**
     * Transient, so Gson and Java serialization both skip the unsent local picture. Parcels still
     * carry it.
     */
    public transient PhotoEditor localImage;

    /**
     * Has no annotation, so Gson uses the field name as the key.
     */
    public boolean toDelete;

    public GalleryImage() {
    }

    public GalleryImage(GalleryImage source) {
        this.tag = source.tag;
        // The remote image is copied. The local picture is shared with the source.
        this.image = source.image != null ? new Image(source.image) : null;
        this.localImage = source.localImage;
        this.toDelete = source.toDelete;
    }

    public GalleryImage(Parcel in) {
        if (in.readByte() == 1) {
            // The tag travels by ordinal, not by getValue(): FRONT is 0 in the parcel but 1 for
            // the server.
            this.tag = GalleryImageTag.values()[in.readInt()];
        }
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.localImage = in.readParcelable(PhotoEditor.class.getClassLoader());
        this.toDelete = in.readByte() == 1;
    }

    /**
     * The slot number used as the suffix of the picture part sent to the server.
     */
    public int getIndex() {
        // A missing tag gives 0. No slot has that number, since the values start at 1.
        return tag != null ? tag.getValue() : 0;
    }

    /**
     * True when the slot shows a picture: a local one, or a remote one not removed.
     */
    public boolean isImageAvailable() {
        // A local picture counts even when toDelete is set. A removed remote picture, or one with
        // an empty url, does not.
        return localImage != null || (!toDelete && image != null && !TextUtils.isEmpty(image.url));
    }

    /**
     * The picture as a one-element list, for the gallery viewer.
     */
    public ArrayList<Image> convertToArrayImage() {
        // Empty when there is no remote image. The local picture is never included.
        ArrayList<Image> images = new ArrayList<>();
        if (image != null) {
            images.add(new Image(image));
        }
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: presence byte, ordinal, image, local
        // picture, then the delete flag.
        if (tag != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(tag.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeParcelable(image, flags);
        dest.writeParcelable(localImage, flags);
        dest.writeByte((byte) (toDelete ? 1 : 0));
    }

    public static final Parcelable.Creator<GalleryImage> CREATOR = new Parcelable.Creator<GalleryImage>() {
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
