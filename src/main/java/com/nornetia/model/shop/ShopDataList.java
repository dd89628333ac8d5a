/*
 * Extends the shared paged list with the pricing, discount, terms, payment and wallet data that go
 * with a shop listing. It passes through a Parcel with the parent's fields first and then these
 * fields in a fixed order, and it can pick the default wallet.
 */
package com.nornetia.model.shop;

import android.os.Parcel;

import com.nornetia.model.DataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShopDataList<T> extends DataList<T> {

    @SerializedName("pricing") public String pricing;
    @SerializedName("initial_pricing") public String initialPricing;
    @SerializedName("discount_amount") public String discountAmount;
    @SerializedName("discounts") public ArrayList<String> discounts;
    @SerializedName("terms") public String terms;
    @SerializedName("manage_wallets_url") public String manageWalletsUrl;
    @SerializedName("payment_url") public String paymentUrl;
    @SerializedName("wallets") public ArrayList<ShopWallet> wallets;

    public ShopDataList() {
    }

    /**
     * The read order must match writeToParcel exactly: the parent's fields, the three price
     * strings, discounts, terms, both URLs and then the wallets.
     */
    public ShopDataList(Parcel parcel) {
        super(parcel);
        pricing = parcel.readString();
        initialPricing = parcel.readString();
        discountAmount = parcel.readString();
        // Both lists are created before reading, so after passing through a parcel they are lists
        // rather than null.
        discounts = new ArrayList<String>();
        parcel.readStringList(discounts);
        terms = parcel.readString();
        manageWalletsUrl = parcel.readString();
        paymentUrl = parcel.readString();
        wallets = new ArrayList<ShopWallet>();
        parcel.readList(wallets, ShopWallet.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(pricing);
        parcel.writeString(initialPricing);
        parcel.writeString(discountAmount);
        parcel.writeStringList(discounts);
        parcel.writeString(terms);
        parcel.writeString(manageWalletsUrl);
        parcel.writeString(paymentUrl);
        parcel.writeList(wallets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the first wallet whose isDefault is true, so if several are marked the earlier one
     * wins; it returns null when there are no wallets or none is default.
     */
    public ShopWallet getDefaultWallet() {
        if (wallets != null) {
            for (ShopWallet wallet : wallets) {
                if (wallet.isDefault) {
                    return wallet;
                }
            }
        }

        return null;
    }

}
