/*
 * Diary entry for one food, adding added and consumed flags and a food preview to DietPreviewItem.
 * Copying and parceling both handle the base class first.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.food.FoodPreview;
import com.google.gson.annotations.SerializedName;

public class DiaryFood extends DietPreviewItem {

	@SerializedName("is_add")
	public boolean isAdded;

	@SerializedName("is_consume")
	public boolean isConsumed;

	@SerializedName("food")
	public FoodPreview food;

	/**
	 * True only when a food is present and its plan is null. A food whose plan field is set
	 * returns false, as does an entry with no food.
	 */
	public boolean canBeDeleted() {
		return this.food != null && this.food.plan == null;
	}

	public DiaryFood() {
		super();
	}

	public DiaryFood(DiaryFood diaryFood) {
		super(diaryFood);

		this.isAdded = diaryFood.isAdded;
		this.isConsumed = diaryFood.isConsumed;

		if (diaryFood.food != null) {
			this.food = new FoodPreview(diaryFood.food);
		}
	}

	public static final Parcelable.Creator<DiaryFood> CREATOR = new Parcelable.Creator<DiaryFood>() {
		public DiaryFood createFromParcel(Parcel in) {
			return new DiaryFood(in);
		}

		public DiaryFood[] newArray(int size) {
			return new DiaryFood[size];
		}
	};

	public DiaryFood(Parcel in) {
		super(in);

		// Each flag travels as one byte, 1 for true and 0 for false, in the same order
		// writeToParcel uses.
		this.isAdded = in.readByte() == 1;
		this.isConsumed = in.readByte() == 1;
		this.food = in.readParcelable(FoodPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeByte((byte) (this.isAdded ? 1 : 0));
		dest.writeByte((byte) (this.isConsumed ? 1 : 0));
		dest.writeParcelable(this.food, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
