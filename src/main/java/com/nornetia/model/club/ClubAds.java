/*
 * A club promotion: its type, texts for members and prospects, link data and images, read from
 * JSON by Gson. getImageUrl picks the first image's URL, and the copy constructor copies each
 * image. The parcel pair writes a type marker followed by the strings and the image list.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClubAds extends BaseModel {

    @SerializedName("type")
    public ClubAdsType type;

    @SerializedName("content_member")
    public String contentMember;

    @SerializedName("content_prospect")
    public String contentProspect;

    @SerializedName("url_image")
    public String urlImage;

    @SerializedName("url_title")
    public String urlTitle;

    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("images")
    public ArrayList<Image> images;

    public String getImageUrl() {
        // Null both when images is null and when it is empty; otherwise the url of element 0.
        return images != null && images.size() > 0 ? images.get(0).url : null;
    }

    public ClubAds() {
        super();
    }

    public ClubAds(final ClubAds ads) {
        super(ads);

        this.type = ads.type;
        this.contentMember = ads.contentMember;
        this.contentProspect = ads.contentProspect;
        this.urlImage = ads.urlImage;
        this.urlTitle = ads.urlTitle;
        this.url = ads.url;
        this.title = ads.title;
        this.content = ads.content;

        // Each Image is duplicated through its copy constructor, so the copy shares no Image
        // objects with ads; a null list stays null.
        if (ads.images != null) {
            this.images = new ArrayList<>();

            for (Image image : ads.images) {
                this.images.add(new Image(image));
            }
        }
    }

    //------------------ Parcelable ---------------------------

    public static final Parcelable.Creator<ClubAds> CREATOR = new Parcelable.Creator<ClubAds>() {
        @Override
        public ClubAds createFromParcel(final Parcel source) {
            return new ClubAds(source);
        }

        @Override
        public ClubAds[] newArray(final int size) {
            return new ClubAds[size];
        }
    };

    public ClubAds(final Parcel source) {
        // Unlike the copy constructor, this does not pass through BaseModel's parcel constructor,
        // matching writeToParcel, which writes no BaseModel part. A byte 1 says a type ordinal
        // follows.
        if (source.readByte() == 1) {
            // fromInteger turns an unknown ordinal into null.
            this.type = ClubAdsType.fromInteger(source.readInt());
        }

        this.contentMember = source.readString();
        this.contentProspect = source.readString();
        this.urlImage = source.readString();
        this.urlTitle = source.readString();
        this.url = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        // images is a new list here whatever was written.
        this.images = new ArrayList<>();
        source.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        if (this.type != null) {
            dest.writeByte((byte) 1);
            // The ordinal is written, so ClubAdsType's constant order fixes what each number means
            // when it is read back.
            dest.writeInt(this.type.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }

        dest.writeString(this.contentMember);
        dest.writeString(this.contentProspect);
        dest.writeString(this.urlImage);
        dest.writeString(this.urlTitle);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeList(images);

    }

    @Override
    public int describeContents() {
        return 0;
    }

}
