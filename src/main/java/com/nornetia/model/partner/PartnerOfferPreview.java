/*
 * Models a partner offer preview that is read from JSON and passed between screens in Parcels. The
 * Parcel constructor reads the base model's data first and then the offer fields, in the same
 * order that writeToParcel writes them.
 */
package com.nornetia.model.partner;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.user.Partner;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An offer of a partner of the user's club: its title, text, pictures, the discount and the
 * partner to contact.
 */
public class PartnerOfferPreview extends BaseModel implements GenericItem {

    public static final String TYPE = "partner_offer";

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("discount")
    public String discount;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("club_id")
    public long clubId;

    @SerializedName("partner")
    public Partner partner;

    @SerializedName("url")
    public String url;

    public PartnerOfferPreview() {
    }

    /**
     * The parcel must be positioned where writeToParcel started, and the reads below must stay in
     * the order of the writes.
     */
    public PartnerOfferPreview(Parcel in) {
        super(in);
        name = in.readString();
        description = in.readString();
        discount = in.readString();
        // The image list is created before reading, so images is never null after unparcelling,
        // even if it was null when written.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
        clubId = in.readLong();
        // A null partner is written as null and read back as null.
        partner = in.readParcelable(Partner.class.getClassLoader());
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(discount);
        dest.writeList(images);
        dest.writeLong(clubId);
        dest.writeParcelable(partner, flags);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<PartnerOfferPreview> CREATOR = new Parcelable.Creator<PartnerOfferPreview>() {
        public PartnerOfferPreview createFromParcel(Parcel in) {
            return new PartnerOfferPreview(in);
        }

        public PartnerOfferPreview[] newArray(int size) {
            return new PartnerOfferPreview[size];
        }
    };
}
