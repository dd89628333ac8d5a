/*
 * A club sponsorship ad that adds two texts to the brand ad, one for members and one for
 * prospects. getAds turns them into a ClubAds. The two texts are parceled after all the brand
 * fields.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.club.ClubAds;
import com.nornetia.model.club.ClubAdsType;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentAdsClubSponsorship extends NewsFeedContentAdsBrand {

    /**
     * Hides NewsFeedContentAdsBrand.TYPE. The value read depends on which class is named.
     */
    public static final String TYPE = "ads_sponsorship_club";

    @SerializedName("content_member")
    private String contentMember;

    @SerializedName("content_prospect")
    private String contentProspect;

    /**
     * Builds a new ClubAds on every call, typed SPONSORSHIP_CLUB and holding the current texts.
     * Changing the fields of the result does not affect this object.
     */
    public ClubAds getAds() {

        ClubAds result = new ClubAds();

        result.type = ClubAdsType.SPONSORSHIP_CLUB;
        result.contentMember = contentMember;
        result.contentProspect = contentProspect;

        return result;

    }


    public NewsFeedContentAdsClubSponsorship() {
    }

    public NewsFeedContentAdsClubSponsorship(Parcel in) {
        // Reads the brand fields first through super(in), then the member text and the prospect
        // text, mirroring writeToParcel.
        super(in);
        contentMember = in.readString();
        contentProspect = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(contentMember);
        dest.writeString(contentProspect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeedContentAdsClubSponsorship> CREATOR = new Parcelable.Creator<NewsFeedContentAdsClubSponsorship>() {
        public NewsFeedContentAdsClubSponsorship createFromParcel(Parcel source) {
            return new NewsFeedContentAdsClubSponsorship(source);
        }

        public NewsFeedContentAdsClubSponsorship[] newArray(int size) {
            return new NewsFeedContentAdsClubSponsorship[size];
        }
    };

}
