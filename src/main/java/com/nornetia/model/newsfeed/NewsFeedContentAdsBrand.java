/*
 * Ad content with a link title, a link and a list of images. Parceling appends these after the
 * parent's fields in a fixed order.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentAdsBrand extends NewsFeedContentAds {

    /**
     * Hides the inherited TYPE rather than overriding it, because static fields are not
     * polymorphic.
     */
    public static final String TYPE = "advertising";

    @SerializedName("url_title")
    public String urlTitle;

    @SerializedName("url")
    public String url;

    @SerializedName("images")
    public ArrayList<Image> picture;

    /**
     * Not parceled, so it restarts at 0 after a Parcel round trip.
     */
    public int currentPictureIndex=0;

    public NewsFeedContentAdsBrand() {
    }

    /**
     * The order must match writeToParcel: the parent's fields, then urlTitle, url, and finally the
     * image list. That list is read with Image's class loader.
     */
    public NewsFeedContentAdsBrand(Parcel in) {
        super(in);
        urlTitle = in.readString();
        url = in.readString();
        in.readList(this.picture = new ArrayList<Image>(), Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(urlTitle);
        dest.writeString(url);
        dest.writeList(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeedContentAdsBrand> CREATOR = new Parcelable.Creator<NewsFeedContentAdsBrand>() {
        public NewsFeedContentAdsBrand createFromParcel(Parcel source) {
            return new NewsFeedContentAdsBrand(source);
        }

        public NewsFeedContentAdsBrand[] newArray(int size) {
            return new NewsFeedContentAdsBrand[size];
        }
    };

}
