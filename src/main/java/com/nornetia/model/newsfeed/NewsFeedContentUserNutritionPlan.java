/*
 * Attaches a nutrition plan preview, read from the JSON key plan, to the user-data news-feed
 * content it extends. Parcelling writes the superclass state and then the plan, and the Parcel
 * constructor reads them in that same order. Any new field must be added at matching positions in
 * both.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentUserNutritionPlan
        extends NewsFeedContentUserData {

    public static final String TYPE = "user_nutrition_plan";


    @SerializedName ("plan")
    public NutritionPlanPreview plan;


    public NewsFeedContentUserNutritionPlan () {

        super ();
    }

    public NewsFeedContentUserNutritionPlan (Parcel in) {

        super (in);
        // The class loader of NutritionPlanPreview lets readParcelable rebuild the nested preview.
        // A null plan written by writeToParcel reads back as null.
        this.plan = in.readParcelable (NutritionPlanPreview.class.getClassLoader ());
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeParcelable (this.plan, flags);
    }

    public static final Parcelable.Creator<NewsFeedContentUserNutritionPlan> CREATOR = new Parcelable.Creator<NewsFeedContentUserNutritionPlan> () {

        @Override
        public NewsFeedContentUserNutritionPlan createFromParcel (Parcel source) {

            return new NewsFeedContentUserNutritionPlan (source);
        }

        @Override
        public NewsFeedContentUserNutritionPlan[] newArray (int size) {

            return new NewsFeedContentUserNutritionPlan[size];
        }
    };
}
