/*
 * Models one diary setting: an id, a name, a description, a string value and an optional meal,
 * read from JSON by Gson. DietParams looks entries up by id against DietDiaryType values, compares
 * them with equals, deep-copies them through the copy constructor and moves them as Parcels. The
 * meal is nested in the Parcel as its own Parcelable.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DietDiary implements Parcelable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "value")
    public String value;

    @SerializedName(value = "meal")
    public DietDiaryMealParam meal;

    public String getValue() {
        return value;
    }

    public DietDiary() {
        super();
    }

    /**
     * Only value and meal are compared, and a null field on this side matches anything. With value
     * null here and "1" on the other object the result is true, while the reverse call returns
     * false. Id, name and description are ignored.
     */
    @Override
    public boolean equals(Object o) {
        DietDiary another = (DietDiary) o;
        if (another == null) {
            return false;
        }
        if (value != null && !value.equals(another.value)) {
            return false;
        }
        if (meal != null && !meal.equals(another.meal)) {
            return false;
        }
        return true;
    }

    public DietDiary(DietDiary another) {
        id = another.id;
        name = another.name;
        description = another.description;
        value = another.value;
        // The meal is rebuilt as a new object, so edits to the copy's meal leave the source
        // untouched.
        if (another.meal != null) {
            meal = new DietDiaryMealParam(another.meal);
        }
    }

    public DietDiary(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.value = in.readString();
        this.meal = in.readParcelable(DietDiaryMealParam.class.getClassLoader());
    }

    public static final Creator<DietDiary> CREATOR = new Creator<DietDiary>() {
        @Override
        public DietDiary createFromParcel(Parcel source) {
            return new DietDiary(source);
        }

        @Override
        public DietDiary[] newArray(int size) {
            return new DietDiary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.value);
        dest.writeParcelable(this.meal, flags);
    }
}
