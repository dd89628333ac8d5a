/*
 * Describes how a paying content is bought, and can copy or parcel that description together with
 * its optional Credits part. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them: nine strings, two flag bytes, then the credits. Whether Credits is
 * present is the only thing that tells a credit purchase from a store purchase.
 */
package com.nornetia.model.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How a paying content is bought: its store sku and price, the labels of the purchase button and
 * whether the logged user already bought it. A content bought with club credits has credits set.
 */
public class Purchase implements Parcelable, Serializable {

    @SerializedName("sku")
    public String sku;

    @SerializedName("price")
    public String price;

    @SerializedName("original_price")
    public String originalPrice;

    @SerializedName("ads")
    public String ads;

    @SerializedName("indication")
    public String indication;

    @SerializedName("rights")
    public String rights;

    @SerializedName("url")
    public String url;

    @SerializedName("url_title")
    public String urlTitle;

    @SerializedName("url_title_2")
    public String urlTitle2;

    @SerializedName("is_purchased")
    public boolean isPurchased;

    @SerializedName("can_update")
    public boolean canUpdate;

    @SerializedName("credits")
    public Credits credits;

    public Purchase() {
    }

    /**
     * other must not be null. Strings are shared because they cannot change, while credits gets
     * its own instance, so setting isPurchased or editing credits on the copy leaves the source
     * untouched.
     */
    public Purchase(Purchase other) {
        sku = other.sku;
        price = other.price;
        originalPrice = other.originalPrice;
        ads = other.ads;
        indication = other.indication;
        rights = other.rights;
        url = other.url;
        urlTitle = other.urlTitle;
        urlTitle2 = other.urlTitle2;
        isPurchased = other.isPurchased;
        canUpdate = other.canUpdate;
        credits = other.credits != null ? new Credits(other.credits) : null;
    }

    public Purchase(Parcel in) {
        sku = in.readString();
        price = in.readString();
        originalPrice = in.readString();
        ads = in.readString();
        indication = in.readString();
        rights = in.readString();
        url = in.readString();
        urlTitle = in.readString();
        urlTitle2 = in.readString();
        // Each boolean travels as one byte. writeToParcel writes only 1 or 0, and any byte other
        // than 1 reads back as false.
        isPurchased = in.readByte() == 1;
        canUpdate = in.readByte() == 1;
        // A null credits written by writeParcelable comes back null, so isCreditsEnabled gives the
        // same answer after a round trip.
        credits = in.readParcelable(Credits.class.getClassLoader());
    }

    /**
     * True when the content is bought with club credits rather than through the store.
     */
    public boolean isCreditsEnabled() {
        // Only the presence of the Credits object counts; its price and text are not checked, so a
        // Credits with empty fields still means a credit purchase.
        return credits != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(price);
        dest.writeString(originalPrice);
        dest.writeString(ads);
        dest.writeString(indication);
        dest.writeString(rights);
        dest.writeString(url);
        dest.writeString(urlTitle);
        dest.writeString(urlTitle2);
        dest.writeByte((byte) (isPurchased ? 1 : 0));
        dest.writeByte((byte) (canUpdate ? 1 : 0));
        // Credits is written last, matching the last read in the Parcel constructor.
        dest.writeParcelable(credits, flags);
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in);
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };

    /**
     * Price in club credits and the text asking the user to confirm the purchase.
     */
    public static class Credits implements Parcelable, Serializable {

        @SerializedName("price")
        public String price;

        @SerializedName("buy_confirmation")
        public String buyConfirmation;

        public Credits() {
        }

        /**
         * Both fields are strings, so copying the references gives an independent copy. other must
         * not be null.
         */
        public Credits(Credits other) {
            price = other.price;
            buyConfirmation = other.buyConfirmation;
        }

        /**
         * Reads price and then buyConfirmation, the order writeToParcel uses below.
         */
        public Credits(Parcel in) {
            price = in.readString();
            buyConfirmation = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(price);
            dest.writeString(buyConfirmation);
        }

        public static final Parcelable.Creator<Credits> CREATOR = new Parcelable.Creator<Credits>() {
            public Credits createFromParcel(Parcel in) {
                return new Credits(in);
            }

            public Credits[] newArray(int size) {
                return new Credits[size];
            }
        };
    }
}
