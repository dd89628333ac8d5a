/*
 * Holds the strings that configure a search, read from JSON: a url, a hint, a type, titles and
 * subtitles for the no-result and default states, and a default image. It can be copied field by
 * field or sent through a Parcel. The eight strings go into the Parcel in a fixed order that the
 * Parcel constructor reads back in the same order.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Search implements Parcelable, Serializable {
    @SerializedName("url") public String url;

    @SerializedName("hint") public String hint;

    @SerializedName("type") public String type;

    @SerializedName("no_result_title") public String noResultTitle;
    @SerializedName("no_result_subtitle") public String noResultSubtitle;

    @SerializedName("default_title") public String defaultTitle;
    @SerializedName("default_subtitle") public String defaultSubtitle;
    /**
     * The JSON key default_image maps to the field named image.
     */
    @SerializedName("default_image") public String image;

    public Search() {
    }

    /**
     * Any change to field order must be made here and in writeToParcel together, or strings land
     * in the wrong fields.
     */
    public Search(Parcel in) {
        url = in.readString();
        hint = in.readString();
        type = in.readString();
        noResultTitle = in.readString();
        noResultSubtitle = in.readString();
        defaultTitle = in.readString();
        defaultSubtitle = in.readString();
        image = in.readString();
    }

    /**
     * Copies all eight field references from pSearch.
     */
    public Search(Search pSearch) {
        url = pSearch.url;
        hint = pSearch.hint;
        type = pSearch.type;
        noResultTitle = pSearch.noResultTitle;
        noResultSubtitle = pSearch.noResultSubtitle;
        defaultTitle = pSearch.defaultTitle;
        defaultSubtitle = pSearch.defaultSubtitle;
        image = pSearch.image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(hint);
        dest.writeString(type);
        dest.writeString(noResultTitle);
        dest.writeString(noResultSubtitle);
        dest.writeString(defaultTitle);
        dest.writeString(defaultSubtitle);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };
}
