/*
 * Extends the post feed entry with a recipe preview mapped from the JSON key "recipe". Parcelling
 * runs the post layout first, including the emoji flag and currentPictureIndex, and then appends
 * the recipe as a nested Parcelable. The Parcel constructor reads the recipe after super(in) has
 * consumed the whole post layout.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.recipe.RecipePreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentRecipe extends NewsFeedContentPost {

	@SerializedName("recipe")
	public RecipePreview recipe;

	public NewsFeedContentRecipe() {

	}

	public NewsFeedContentRecipe(Parcel in) {
		super(in);

		// Reading the recipe before super(in) finished would take the post's message bytes as the
		// recipe, because the recipe is written after currentPictureIndex.
		recipe = in.readParcelable(RecipePreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeParcelable(recipe, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentRecipe> CREATOR = new Parcelable.Creator<NewsFeedContentRecipe>() {
		@Override
		public NewsFeedContentRecipe createFromParcel(Parcel in) {
			return new NewsFeedContentRecipe(in);
		}

		@Override
		public NewsFeedContentRecipe[] newArray(int size) {
			return new NewsFeedContentRecipe[size];
		}
	};

	public final static String TYPE = "recipe_temp";

}
