/*
 * Extends ShopItemAbstract with pricing strings, a caption, a quantity range, a payment option, an
 * item type and a list of recurring payments. Gson fills the fields from the JSON keys in the
 * SerializedName annotations, and Android passes the object between components as a Parcelable.
 * The copy constructor gives the copy its own quantity and recurring-payment objects but shares
 * the other references. The Parcel constructor reads the superclass fields first and then its own
 * fields, in exactly the order writeToParcel writes them.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShopItemPreview extends ShopItemAbstract {
    public static final String TYPE = "shop_item_simplified";

    @SerializedName("pricing")
    public String pricing;

    @SerializedName("initial_pricing")
    public String initialPricing;

    @SerializedName("caption")
    public String caption;

    @SerializedName("quantity")
    public ShopItemQuantity quantity;

    @SerializedName("activities")
    public String activities;

    @SerializedName("recurring_payments")
    public ArrayList<ShopRecurringPayment> recurringPayments;

    @SerializedName("payment_option")
    public ShopItemPaymentOptions paymentOption;

    @SerializedName("type")
    public ShopItemType type;

    /**
     * Available when either bound of the quantity range is non-zero: min 0 and max 0 gives false,
     * while min 0 and max 5 gives true. Expects quantity to be set.
     */
    public boolean isAvailable() {
        return quantity.min != 0 || quantity.max != 0;
    }

    /**
     * Raises the current value to at least the minimum, so value 0 with min 1 returns 1 and value
     * 3 with min 1 returns 3.
     */
    public int getQuantity() {
        return Math.max(quantity.value, quantity.min);
    }

    public ShopItemPreview() {
        super();
    }

    public ShopItemPreview(ShopItemPreview shopItemPreview) {
        super(shopItemPreview);

        this.type = shopItemPreview.type;
        this.pricing = shopItemPreview.pricing;
        this.initialPricing = shopItemPreview.initialPricing;
        this.activities = shopItemPreview.activities;
        this.caption = shopItemPreview.caption;
        // A missing quantity stays null. Otherwise the copy gets its own ShopItemQuantity, so
        // changing one item's counts leaves the other unchanged.
        if (shopItemPreview.quantity != null) {
            this.quantity = new ShopItemQuantity(shopItemPreview.quantity);
        }
        this.paymentOption = shopItemPreview.paymentOption;

        // A null list stays null. Otherwise a new list is built from a copy of each payment, so
        // the two items never share entries.
        if (shopItemPreview.recurringPayments != null) {
            this.recurringPayments = new ArrayList<>();
            for (ShopRecurringPayment recurringPayment : shopItemPreview.recurringPayments) {
                this.recurringPayments.add(new ShopRecurringPayment(recurringPayment));
            }
        }
    }

    public static final Parcelable.Creator<ShopItemPreview> CREATOR
            = new Parcelable.Creator<ShopItemPreview>() {
        public ShopItemPreview createFromParcel(Parcel in) {
            return new ShopItemPreview(in);
        }

        public ShopItemPreview[] newArray(int size) {
            return new ShopItemPreview[size];
        }
    };

    public ShopItemPreview(Parcel parcel) {
        super(parcel);

        // The type travels as its ordinal, and fromInteger returns null for a number with no
        // matching constant.
        type = ShopItemType.fromInteger(parcel.readInt());
        pricing = parcel.readString();
        initialPricing = parcel.readString();
        activities = parcel.readString();
        caption = parcel.readString();
        quantity = parcel.readParcelable(ShopItemQuantity.class.getClassLoader());

        // A presence byte comes before the optional payment option. A 1 means an ordinal follows;
        // any other value leaves paymentOption null and reads nothing more, which mirrors the
        // branch in writeToParcel.
        if (parcel.readByte() == 1) {
            paymentOption = ShopItemPaymentOptions.fromInteger(parcel.readInt());
        }

        // After unparcelling the list is never null, even when no payments were written.
        recurringPayments = new ArrayList<>();
        parcel.readList(recurringPayments, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing ordinals ties parcelled data to the declaration order of ShopItemType and
        // ShopItemPaymentOptions.
        dest.writeInt(type.ordinal());
        dest.writeString(pricing);
        dest.writeString(initialPricing);
        dest.writeString(activities);
        dest.writeString(caption);
        dest.writeParcelable(quantity, flags);
        if (paymentOption != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(paymentOption.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }

        dest.writeList(recurringPayments);
    }
}
