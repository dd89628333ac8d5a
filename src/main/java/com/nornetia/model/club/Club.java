/*
 * A club's full details, extending the preview data with address, description, location, status,
 * hours, contacts and content sections. Gson fills the fields from JSON, and the copy constructor
 * duplicates a Club. The Parcel constructor and writeToParcel carry the same fields in one fixed
 * order after the ClubPreview part. equals adds the like flag to the preview comparison.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Contacts;
import com.nornetia.model.Location;
import com.nornetia.model.generic.Section;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The copy constructor from a ClubPreview copies only the ClubPreview fields; every Club-specific
 * field stays at its default.
 */
public class Club extends ClubPreview {

    public static final String TYPE = "club";

    @SerializedName("url")
    private String url;

    @SerializedName("postal_code")
    private String postalCode;

    @SerializedName("address")
    private String address;

    @SerializedName("about")
    public String about;

    @SerializedName("location")
    public Location location;

    @SerializedName("activities_url")
    private String activitiesUrl;

    @SerializedName("like")
    public boolean like;

    @SerializedName("reward")
    private boolean reward;

    @SerializedName("is_code")
    public boolean isCode;

    @SerializedName("business_status")
    public BusinessStatus businessStatus;

    @SerializedName("statistics")
    public Statistics statistics;

    @SerializedName("opening_hours")
    public OpenningHours openingHours;

    @SerializedName("contacts")
    public Contacts contacts;

    @SerializedName("contents")
    public ArrayList<Section> contents;

    public Club() {
        super();
    }

    /**
     * copy constructor.
     *
     * @param c Club
     */
    public Club(final Club c) {
        // location and contacts get their own copies through their copy constructors, and contents
        // gets a new list holding the same sections. statistics and openingHours stay shared with
        // the source.
        super(c);

        url = c.url;
        postalCode = c.postalCode;
        address = c.address;
        about = c.about;
        location = c.location != null ? new Location(c.location) : null;
        activitiesUrl = c.activitiesUrl;
        like = c.like;
        reward = c.reward;
        isCode = c.isCode;
        businessStatus = c.businessStatus;
        statistics = c.statistics;
        openingHours = c.openingHours;
        contacts = c.contacts != null ? new Contacts(c.contacts) : null;
        contents = c.contents != null ? new ArrayList<>(c.contents) : null;
    }

    public Club(final ClubPreview c) {
        super(c);
    }

    /**
     * False when contacts is null; otherwise the answer comes from contacts.available().
     */
    public boolean isContactsAvailable() {
        return contacts != null && contacts.available();
    }

    @Override
    public boolean equals(final Object o) {
        // Beyond ClubPreview's check, like is the only Club field this method compares.
        if (!(o instanceof Club) || !super.equals(o)) {
            return false;
        }

        final Club other = (Club) o;

        return this.like == other.like;
    }

    //------------------ Parcelable ---------------------------

    public static final Parcelable.Creator<Club> CREATOR = new Parcelable.Creator<Club>() {
        @Override
        public Club createFromParcel(final Parcel source) {
            return new Club(source);
        }

        @Override
        public Club[] newArray(final int size) {
            return new Club[size];
        }
    };

    public Club(final Parcel source) {
        // Reads must follow writeToParcel exactly: preview fields, then about before url,
        // postalCode and address, then flags, status, hours, contacts and contents.
        super(source);

        this.about = source.readString();
        this.url = source.readString();
        this.postalCode = source.readString();
        this.address = source.readString();

        // An int 1 marks a present location; with 0 the field stays null. businessStatus and
        // openingHours use the same marker.
        if (source.readInt() == 1) {
            this.location = source.readParcelable(Location.class.getClassLoader());
        }

        this.activitiesUrl = source.readString();
        this.like = source.readByte() != 0;
        this.reward = source.readByte() != 0;
        this.isCode = source.readByte() != 0;

        if (source.readInt() == 1) {
            // The status arrives as its ordinal; an unknown number yields null through
            // fromInteger.
            this.businessStatus = BusinessStatus.fromInteger(source.readInt());
        }

        // statistics and contacts have no marker, since readParcelable returns null for a null
        // written by writeParcelable.
        this.statistics = source.readParcelable(Statistics.class.getClassLoader());

        if (source.readInt() == 1) {
            this.openingHours = source.readParcelable(OpenningHours.class.getClassLoader());
        }

        this.contacts = source.readParcelable(Contacts.class.getClassLoader());
        // contents is a new list here whatever was written.
        this.contents = new ArrayList<>();
        source.readList(this.contents, Section.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.about);
        dest.writeString(this.url);
        dest.writeString(this.postalCode);
        dest.writeString(this.address);

        if (this.location != null) {
            dest.writeInt(1);
            dest.writeParcelable(this.location, flags);
        } else {
            dest.writeInt(0);
        }

        dest.writeString(this.activitiesUrl);
        dest.writeByte((byte) (this.like ? 1 : 0));
        dest.writeByte((byte) (this.reward ? 1 : 0));
        dest.writeByte((byte) (this.isCode ? 1 : 0));

        // The status is written as getValue, which is its ordinal, after a presence marker.
        if (this.businessStatus != null) {
            dest.writeInt(1);
            dest.writeInt(this.businessStatus.getValue());
        } else {
            dest.writeInt(0);
        }

        dest.writeParcelable(this.statistics, flags);

        if (this.openingHours != null) {
            dest.writeInt(1);
            dest.writeParcelable(this.openingHours, flags);
        } else {
            dest.writeInt(0);
        }

        dest.writeParcelable(this.contacts, flags);
        dest.writeList(this.contents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
