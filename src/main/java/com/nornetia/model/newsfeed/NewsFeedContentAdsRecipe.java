/*
 * Represents a news feed ad entry that carries one recipe preview, taken by Gson from the JSON key
 * "recipe". Parcelling writes the parent's fields followed by the nested preview, and the Parcel
 * constructor restores them in that order. The TYPE value is declared here but not used inside the
 * class.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.recipe.RecipePreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentAdsRecipe extends NewsFeedContentAds {

	@SerializedName("recipe")
	public RecipePreview recipe;

	public NewsFeedContentAdsRecipe() {

	}

	public NewsFeedContentAdsRecipe(Parcel in) {
		super(in);

		// The RecipePreview class loader is passed so that the nested Parcelable can be rebuilt
		// from the stream.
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

	public static final Parcelable.Creator<NewsFeedContentAdsRecipe> CREATOR = new Parcelable.Creator<NewsFeedContentAdsRecipe>() {
		@Override
		public NewsFeedContentAdsRecipe createFromParcel(Parcel in) {
			return new NewsFeedContentAdsRecipe(in);
		}

		@Override
		public NewsFeedContentAdsRecipe[] newArray(int size) {
			return new NewsFeedContentAdsRecipe[size];
		}
	};

	public final static String TYPE = "ads_recipe_temp";

}
