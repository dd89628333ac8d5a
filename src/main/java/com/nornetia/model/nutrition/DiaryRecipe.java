/*
 * Diary entry for one recipe, adding added and consumed flags and a recipe preview to
 * DietPreviewItem. Copying and parceling both handle the base class first.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.recipe.RecipePreview;
import com.google.gson.annotations.SerializedName;

public class DiaryRecipe extends DietPreviewItem {

	@SerializedName("is_add")
	public boolean isAdded;

	@SerializedName("is_consume")
	public boolean isConsumed;

	@SerializedName("recipe")
	public RecipePreview recipe;

	/**
	 * True only when a recipe is present and its plan is null. An entry with no recipe, or one
	 * whose recipe has a plan, returns false.
	 */
	public boolean canBeDeleted() {
		return this.recipe != null && this.recipe.plan == null;
	}

	public DiaryRecipe() {
		super();
	}

	/**
	 * The recipe preview is rebuilt through its copy constructor when it is non-null, so the copy
	 * does not share it with the source.
	 */
	public DiaryRecipe(DiaryRecipe diaryRecipe) {
		super(diaryRecipe);

		this.isAdded = diaryRecipe.isAdded;
		this.isConsumed = diaryRecipe.isConsumed;

		if (diaryRecipe.recipe != null) {
			this.recipe = new RecipePreview(diaryRecipe.recipe);
		}
	}

	public static final Parcelable.Creator<DiaryRecipe> CREATOR = new Parcelable.Creator<DiaryRecipe>() {
		public DiaryRecipe createFromParcel(Parcel in) {
			return new DiaryRecipe(in);
		}

		public DiaryRecipe[] newArray(int size) {
			return new DiaryRecipe[size];
		}
	};

	public DiaryRecipe(Parcel in) {
		super(in);

		this.isAdded = in.readByte() == 1;
		this.isConsumed = in.readByte() == 1;
		this.recipe = in.readParcelable(RecipePreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeByte((byte) (this.isAdded ? 1 : 0));
		dest.writeByte((byte) (this.isConsumed ? 1 : 0));
		dest.writeParcelable(this.recipe, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
