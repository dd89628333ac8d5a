/*
 * Holds one nutrient row that Gson fills from the key, name, value, unit and is_premium JSON
 * fields, and moves it through Android Parcels. The copy constructor and the parcel path both
 * handle BaseModel's part first and then only those five fields, so computed, computedWithoutScale
 * and computedForOneServing are null on every copy and on every unparceled instance.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class BasicNutrient extends BaseModel {

	@SerializedName("key")
	public String key;

	@SerializedName("name")
	public String name;

	@SerializedName("value")
	public String value;

	@SerializedName("unit")
	public String unit;

	/**
	 * These three fields are not copied by the copy constructor and not written to parcels, so
	 * they must be set again on any new instance.
	 */
	public String computed;
	public String computedWithoutScale;
	public String computedForOneServing;

	@SerializedName("is_premium")
	public boolean isPremium;

	BasicNutrient() {
		super();
	}

	BasicNutrient(BasicNutrient basicNutrient) {
		super(basicNutrient);

		this.key = basicNutrient.key;
		this.name = basicNutrient.name;
		this.value = basicNutrient.value;
		this.unit = basicNutrient.unit;
		this.isPremium = basicNutrient.isPremium;
	}

	public static final Parcelable.Creator<BasicNutrient> CREATOR = new Parcelable.Creator<BasicNutrient>() {
		public BasicNutrient createFromParcel(Parcel in) {
			return new BasicNutrient(in);
		}

		public BasicNutrient[] newArray(int size) {
			return new BasicNutrient[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, after BaseModel's own data.
	 * Reordering either side shifts every later value, and any byte other than 1 reads as false.
	 */
	public BasicNutrient(Parcel in) {
		super(in);

		this.key = in.readString();
		this.name = in.readString();
		this.value = in.readString();
		this.unit = in.readString();
		this.isPremium = in.readByte() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.key);
		dest.writeString(this.name);
		dest.writeString(this.value);
		dest.writeString(this.unit);
		dest.writeByte((byte) (this.isPremium ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
