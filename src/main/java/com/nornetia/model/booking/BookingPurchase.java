/*
 * Extends the base purchase with a seat quantity and a private-group flag, and adds both to
 * copying and parceling after the parent's own fields.
 */
package com.nornetia.model.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.purchase.Purchase;
import com.google.gson.annotations.SerializedName;

public class BookingPurchase extends Purchase {

	@SerializedName("quantity")
	public int quantity;

	@SerializedName("private_group")
	public boolean privateGroup;

	/**
	 * Private groups and non-positive quantities count as 1: quantity 3 gives 3, quantity 0 gives
	 * 1.
	 */
	public int getQuantity() {
		return privateGroup || quantity <= 0 ? 1 : quantity;
	}

	public BookingPurchase() {
		quantity = 1;
	}

	public BookingPurchase(final BookingPurchase other) {
		super(other);
		privateGroup = other.privateGroup;
		quantity = other.quantity;
	}

	public static final Parcelable.Creator<BookingPurchase> CREATOR = new Parcelable.Creator<BookingPurchase>() {
		public BookingPurchase createFromParcel(Parcel in) {
			return new BookingPurchase(in);
		}

		public BookingPurchase[] newArray(int size) {
			return new BookingPurchase[size];
		}
	};

	/**
	 * Parent fields come first, then privateGroup and quantity, in the order writeToParcel uses.
	 */
	public BookingPurchase(Parcel in) {
		super(in);
		privateGroup = in.readByte() == 1;
		quantity = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (privateGroup ? 1 : 0));
		dest.writeInt(quantity);
	}
}
