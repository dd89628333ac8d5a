/*
 * Holds contact details as eleven optional strings, from email and phone through social handles to
 * a website. Gson fills them, and the object is copied between Android components as a Parcel.
 * available tells whether any field holds text, and equals compares all eleven. The copy
 * constructor, the Parcel constructor and writeToParcel each handle the fields in one fixed order
 * that must stay in step.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contacts implements Parcelable, Serializable {

    /**
     * Leaves every field null, so available() is false until something is set.
     */
    public Contacts() {
        super();
    }

    /**
     * Copies field by field; sharing the same String objects is enough because strings are
     * immutable.
     */
    public Contacts(final Contacts source) {
        this.email = source.email;
        this.phone = source.phone;
        this.twitter = source.twitter;
        this.googlePlus = source.googlePlus;
        this.facebook = source.facebook;
        this.instagram = source.instagram;
        this.snapchat = source.snapchat;
        this.youtube = source.youtube;
        this.tiktok = source.tiktok;
        this.pinterest = source.pinterest;
        this.website = source.website;
    }

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("twitter")
    public String twitter;

    @Expose
    @SerializedName("google_plus")
    public String googlePlus;

    @Expose
    @SerializedName("facebook")
    public String facebook;

    @Expose
    @SerializedName("instagram")
    public String instagram;

    @Expose
    @SerializedName("snapchat")
    public String snapchat;

    @Expose
    @SerializedName("youtube")
    public String youtube;

    @Expose
    @SerializedName("tiktok")
    public String tiktok;

    @Expose
    @SerializedName("pinterest")
    public String pinterest;

    @Expose
    @SerializedName("website")
    public String website;

    /**
     * True as soon as one field is non-null and non-empty; an instance with every field null or
     * empty gives false.
     */
    public boolean available() {
        return !TextUtils.isEmpty(email) ||
                !TextUtils.isEmpty(phone) ||
                !TextUtils.isEmpty(twitter) ||
                !TextUtils.isEmpty(googlePlus) ||
                !TextUtils.isEmpty(facebook) ||
                !TextUtils.isEmpty(instagram) ||
                !TextUtils.isEmpty(snapchat) ||
                !TextUtils.isEmpty(youtube) ||
                !TextUtils.isEmpty(tiktok) ||
                !TextUtils.isEmpty(pinterest) ||
                !TextUtils.isEmpty(website);
    }

    /**
     * Compares all eleven fields pairwise with StringUtils.equals; a difference in any single
     * field makes the objects unequal.
     */
    @Override
    public boolean equals(final Object obj) {
        final Contacts contacts = (Contacts) obj;

        return (StringUtils.equals(this.email, contacts.email)) &&
                (StringUtils.equals(this.phone, contacts.phone)) &&
                (StringUtils.equals(this.twitter, contacts.twitter)) &&
                (StringUtils.equals(this.googlePlus, contacts.googlePlus)) &&
                (StringUtils.equals(this.facebook, contacts.facebook)) &&
                (StringUtils.equals(this.instagram, contacts.instagram)) &&
                (StringUtils.equals(this.snapchat, contacts.snapchat)) &&
                (StringUtils.equals(this.youtube, contacts.youtube)) &&
                (StringUtils.equals(this.tiktok, contacts.tiktok)) &&
                (StringUtils.equals(this.pinterest, contacts.pinterest)) &&
                (StringUtils.equals(this.website, contacts.website));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings in a fixed order; the flags argument is not used. The Parcel
     * constructor must read them back in exactly this order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.email);
        parcel.writeString(this.phone);
        parcel.writeString(this.twitter);
        parcel.writeString(this.googlePlus);
        parcel.writeString(this.facebook);
        parcel.writeString(this.instagram);
        parcel.writeString(this.snapchat);
        parcel.writeString(this.youtube);
        parcel.writeString(this.tiktok);
        parcel.writeString(this.pinterest);
        parcel.writeString(this.website);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them, email first and website last.
     */
    public Contacts(final Parcel source) {
        this.email = source.readString();
        this.phone = source.readString();
        this.twitter = source.readString();
        this.googlePlus = source.readString();
        this.facebook = source.readString();
        this.instagram = source.readString();
        this.snapchat = source.readString();
        this.youtube = source.readString();
        this.tiktok = source.readString();
        this.pinterest = source.readString();
        this.website = source.readString();
    }

    /**
     * Android calls createFromParcel to rebuild Contacts and newArray to size arrays of them.
     */
    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(final Parcel parcel) {
            return new Contacts(parcel);
        }

        @Override
        public Contacts[] newArray(final int size) {
            return new Contacts[size];
        }
    };
}
