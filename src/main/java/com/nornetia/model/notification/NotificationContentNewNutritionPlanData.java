/*
 * Carries the id, name and images of a nutrition plan, filled by Gson from "id", "name" and
 * "images". Its Parcel layout is the NotificationContent fields, then id as a long, name as a
 * string and images as a list. The constructor and writeToParcel must stay in step.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationContentNewNutritionPlanData extends NotificationContent {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("images")
    public ArrayList<Image> images;

    public NotificationContentNewNutritionPlanData() {
    }

    public NotificationContentNewNutritionPlanData(Parcel source) {
        super(source);
        id = source.readLong();
        name = source.readString();
        // readList adds into a list it is given rather than returning one, so an empty list is
        // created first.
        images = new ArrayList<>();
        source.readList(images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewNutritionPlanData> CREATOR = new Creator<NotificationContentNewNutritionPlanData>() {
        @Override
        public NotificationContentNewNutritionPlanData createFromParcel(Parcel source) {
            return new NotificationContentNewNutritionPlanData(source);
        }

        @Override
        public NotificationContentNewNutritionPlanData[] newArray(int size) {
            return new NotificationContentNewNutritionPlanData[size];
        }
    };

}
