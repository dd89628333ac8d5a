/*
 * Represents a brand in places that take an Author, filling in author behaviour from the brand's
 * own name and images. The display name comes from name, and the thumbnail and picture list come
 * from picture. The account and avatar colour queries return fixed answers. Copies go through the
 * copy constructor, which clone also uses, and parcelling appends picture and name after the
 * Author fields.
 */
package com.nornetia.model.brand;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A brand shown where an author is expected; it never counts as an Nornetia account and has no avatar
 * colour.
 */
public class BrandPreview extends Author {

    public static final String TYPE = "brand";

    /**
     * Gson fills this list from whichever of image, photos or images the JSON holds, and writes it
     * back under image.
     */
    @SerializedName(value = "image", alternate = {"photos", "images"})
    public ArrayList<Image> picture;

    @SerializedName("name")
    public String name;

    @Override
    public boolean isNornetia(final boolean azeaver) {
        return false;
    }

    @Override
    public boolean isNornetia() {
        // Forwards to the flag version, so both overloads report false.
        return isNornetia(false);
    }

    @Override
    public Serializable getThumbnailImageUrl() {
        return UIUtils.getThumbnailImageUrl(this.picture);
    }

    @Override
    public int getThumbnailPlaceHolderResId() {
        return R.drawable.default_background_thumbnail;
    }

    @Override
    public ArrayList<Image> getPictures() {
        return picture;
    }

    @Override
    public int getAvatarColorId() {
        return -1;
    }

    public BrandPreview(final long id, final String source) {
        super(id, source);
    }

    public BrandPreview() {
        super();
    }

    /**
     * copy constructor
     *
     * @param d Brand data
     */
    public BrandPreview(final BrandPreview d) {
        super(d);
        this.name = d.name;
        // The list is copied into a new ArrayList, but the Image objects inside are shared with
        // the source; a null list stays null.
        if (d.picture != null) {
            this.picture = new ArrayList<>();
            this.picture.addAll(d.picture);
        }
    }

    @Override
    public String getAuthorFullName() {
        return name;
    }

    @Override
    public Author clone() {
        return new BrandPreview(this);
    }

    @Override
    public boolean equals(final Object o) {
        // A null or non-BrandPreview argument is never equal.
        if (!(o instanceof BrandPreview)) {
            return false;
        }

        // Only Author's equality decides; name and picture are not compared, so two previews that
        // differ only in those are equal.
        if (!super.equals(o)) {
            return false;
        }

        return true;
    }

    //------------------ Parcelable ---------------------------

    public static final Parcelable.Creator<BrandPreview> CREATOR = new Parcelable.Creator<BrandPreview>() {
        @Override
        public BrandPreview createFromParcel(final Parcel source) {
            return new BrandPreview(source);
        }

        @Override
        public BrandPreview[] newArray(final int size) {
            return new BrandPreview[size];
        }
    };

    public BrandPreview(final Parcel source) {
        // The reads must mirror writeToParcel: Author fields first, then the picture list, then
        // the name.
        super(source);

        // picture is always a fresh list after unparcelling, so readList has a target to fill.
        this.picture = new ArrayList<>();
        source.readList(this.picture, Image.class.getClassLoader());

        this.name = source.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeList(this.picture);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
