/*
 * Extends the user nutrition plan feed entry with a title taken from the JSON key "title". When
 * parcelled, the parent class writes its data first and the title is appended as one string at the
 * end, so the Parcel constructor must read the title only after super(in) has consumed everything
 * the parent wrote.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsFeedContentNewNutritionPlan extends NewsFeedContentUserNutritionPlan {

    @SerializedName("title")
    public String title;

    public NewsFeedContentNewNutritionPlan() {
    }

    public NewsFeedContentNewNutritionPlan(Parcel in) {
        super(in);

        // The title is the last value in the stream. Any new field added here must be written and
        // read after it, in the same place in both methods.
        title = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeedContentNewNutritionPlan> CREATOR = new Parcelable.Creator<NewsFeedContentNewNutritionPlan>() {
        @Override
        public NewsFeedContentNewNutritionPlan createFromParcel(Parcel source) {
            return new NewsFeedContentNewNutritionPlan(source);
        }

        @Override
        public NewsFeedContentNewNutritionPlan[] newArray(int size) {
            return new NewsFeedContentNewNutritionPlan[size];
        }
    };

    public final static String TYPE = "new_nutrition_plan";
}
