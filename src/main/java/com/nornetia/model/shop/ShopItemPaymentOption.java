package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the payment choices offered for an item and the one that is selected, and passes them
 * through a Parcel as ordinals. Each option is written as an int, while the selected value has a
 * presence byte and then a one-byte ordinal.
 */
public class ShopItemPaymentOption implements Parcelable, Serializable {

    @SerializedName("options") public ArrayList<ShopItemPaymentOptions> options;
    @SerializedName("value") public ShopItemPaymentOptions value;

    public ShopItemPaymentOption() {
    }

    /**
     * A new list is made but holds the same enum constants, which are shared values, so changing
     * the copy's list does not touch the source.
     */
    public ShopItemPaymentOption(ShopItemPaymentOption option) {
        if (option.options != null) {
            options = new ArrayList<>();
            options.addAll(option.options);
        }

        value = option.value;
    }

    public ShopItemPaymentOption(Parcel parcel) {
        // Reading a count of 0 still leaves an empty list, so a null options list comes back as
        // empty.
        int size = parcel.readInt();
        options = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // An ordinal with no matching constant adds a null element to the list.
            options.add(ShopItemPaymentOptions.fromInteger(parcel.readInt()));
        }

        // The presence byte decides whether a value byte follows; reading that byte when it was
        // not written would throw off any data read after it.
        if (parcel.readByte() == (byte) 1) {
            value = ShopItemPaymentOptions.fromInteger(parcel.readByte());
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // For example, options MONTHLY and CASH with value CASH write the ints 2, 0, 1 and then
        // the bytes 1 and 1; with no value only the byte 0 follows the list.
        parcel.writeInt(options != null ? options.size() : 0);

        if (options != null && options.size() > 0) {
            for (ShopItemPaymentOptions opt : options) {
                parcel.writeInt(opt.ordinal());
            }
        }

        if (value != null) {
            parcel.writeByte((byte) 1);
            parcel.writeByte((byte) value.ordinal());
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopItemPaymentOption> CREATOR = new Creator<ShopItemPaymentOption>() {
        @Override
        public ShopItemPaymentOption createFromParcel(Parcel in) {
            return new ShopItemPaymentOption(in);
        }

        @Override
        public ShopItemPaymentOption[] newArray(int size) {
            return new ShopItemPaymentOption[size];
        }
    };

}
