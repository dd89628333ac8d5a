/*
 * Represents a news feed ad entry that holds a list of product previews, filled by Gson from the
 * JSON key "products" and passed between components as a Parcelable. The Parcel layout is the
 * parent's fields first and then the list. The Parcel constructor reads in exactly the order
 * writeToParcel writes, and a change to one must be made to the other.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.nutrition.ProductPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentAdsProducts extends NewsFeedContentAds {

	@SerializedName("products")
	public ArrayList<ProductPreview> products;

	public NewsFeedContentAdsProducts() {

	}

	public NewsFeedContentAdsProducts(Parcel in) {
		super(in);

		// readList fills this new list in place, using the ProductPreview class loader to rebuild
		// each element, so products is never left null by unparcelling.
		products = new ArrayList<ProductPreview>();
		in.readList(products, ProductPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeList(products);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentAdsProducts> CREATOR = new Parcelable.Creator<NewsFeedContentAdsProducts>() {
		@Override
		public NewsFeedContentAdsProducts createFromParcel(Parcel in) {
			return new NewsFeedContentAdsProducts(in);
		}

		@Override
		public NewsFeedContentAdsProducts[] newArray(int size) {
			return new NewsFeedContentAdsProducts[size];
		}
	};

	public final static String TYPE = "products";

}
