/*
 * Holds a new-nutrition-plan notification. Gson maps the JSON "data" object to plan, a
 * NotificationContentNewNutritionPlanData. The nested object goes into the Parcel after the
 * NotificationContent fields and is itself flattened as its own superclass fields, then id, name
 * and images.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NotificationContentNewNutritionPlan extends NotificationContent {

    public static final String TYPE = "new_nutrition_plan";

    @SerializedName("data")
    public NotificationContentNewNutritionPlanData plan;

    public NotificationContentNewNutritionPlan() {
    }

    public NotificationContentNewNutritionPlan(Parcel source) {
        super(source);
        // Must come after super(source), mirroring writeToParcel. The class loader is needed to
        // resolve the nested Parcelable type.
        plan = source.readParcelable(NotificationContentNewNutritionPlanData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(plan, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewNutritionPlan> CREATOR = new Creator<NotificationContentNewNutritionPlan>() {
        @Override
        public NotificationContentNewNutritionPlan createFromParcel(Parcel source) {
            return new NotificationContentNewNutritionPlan(source);
        }

        @Override
        public NotificationContentNewNutritionPlan[] newArray(int size) {
            return new NotificationContentNewNutritionPlan[size];
        }
    };

}
