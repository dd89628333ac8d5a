/*
 * Names the meal a diary entry points to, by id and name. DietDiary nests it, compares it through
 * equals, deep-copies it and writes it inside its own Parcel.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DietDiaryMealParam implements Parcelable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    public DietDiaryMealParam() {
        super();
    }

    /**
     * Compares id and name, skipping any field that is null on this side, so a param with both
     * fields null equals every non-null param.
     */
    @Override
    public boolean equals(Object o) {
        DietDiaryMealParam another = (DietDiaryMealParam) o;
        if (another == null) {
            return false;
        }
        if (id != null && !id.equals(another.id)) {
            return false;
        }
        if (name != null && !name.equals(another.name)) {
            return false;
        }
        return true;
    }

    public DietDiaryMealParam(DietDiaryMealParam another) {
        id = another.id;
        name = another.name;
    }

    public DietDiaryMealParam(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<DietDiaryMealParam> CREATOR = new Creator<DietDiaryMealParam>() {
        @Override
        public DietDiaryMealParam createFromParcel(Parcel source) {
            return new DietDiaryMealParam(source);
        }

        @Override
        public DietDiaryMealParam[] newArray(int size) {
            return new DietDiaryMealParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: id, then name.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }
}
