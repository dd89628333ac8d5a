package com.nornetia.model.nutritionplan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the call planning a nutrition plan from a date; force "1" replaces a plan already
 * planned at that time. It is also the result the plan wizard returns.
 */
public class AddNutritionPlanRequestParams implements Parcelable {

    @SerializedName("nutrition_plan_id")
    public String nutritionPlanId;

    @SerializedName("date")
    public String date;

    /**
     * Kept as a string like the id and date, so the body carries "1" exactly as set.
     */
    @SerializedName("force")
    public String force;

    public AddNutritionPlanRequestParams() {
    }

    /**
     * Reads in the order writeToParcel writes: id, date, force. A field added on one side must be
     * added on the other at the same place, or every later field shifts.
     */
    public AddNutritionPlanRequestParams(Parcel in) {
        nutritionPlanId = in.readString();
        date = in.readString();
        force = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nutritionPlanId);
        dest.writeString(date);
        dest.writeString(force);
    }

    public static final Parcelable.Creator<AddNutritionPlanRequestParams> CREATOR = new Parcelable.Creator<AddNutritionPlanRequestParams>() {
        public AddNutritionPlanRequestParams createFromParcel(Parcel in) {
            return new AddNutritionPlanRequestParams(in);
        }

        public AddNutritionPlanRequestParams[] newArray(int size) {
            return new AddNutritionPlanRequestParams[size];
        }
    };
}
