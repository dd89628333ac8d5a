/*
 * Models one diet goal or body parameter from JSON: an id, a name, a description, a chosen value,
 * a recommended value, min and max bounds held as strings, and an optional physical-activities
 * list. DietParams finds goals by id against DietGoalType, compares them with equals, deep-copies
 * them and writes them to Parcels, nesting the list as its own Parcelable.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DietGoal implements Parcelable {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "value")
    public String value;

    @SerializedName(value = "recommended_value")
    public String recommendedValue;

    @SerializedName(value = "min")
    public String min;

    @SerializedName(value = "max")
    public String max;

    @SerializedName(value = "list")
    public PhysicalActivitiesList list;

    /**
     * Falls back to recommendedValue when value is null or empty. For example, value "" with
     * recommendedValue "70" returns "70"; when both are empty, recommendedValue is returned as it
     * is.
     */
    public String getValue() {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return recommendedValue;
    }

    public DietGoal() {
        super();
    }

    /**
     * Only value is compared, and a null value here equals any other goal. Id, bounds and the list
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        DietGoal another = (DietGoal) o;
        if (another == null) {
            return false;
        }
        if (value != null && !value.equals(another.value)) {
            return false;
        }
        return true;
    }

    public DietGoal(DietGoal another) {
        id = another.id;
        name = another.name;
        description = another.description;
        value = another.value;
        recommendedValue = another.recommendedValue;
        min = another.min;
        max = another.max;
        if (another.list != null) {
            list = new PhysicalActivitiesList(another.list);
        }
    }

    public DietGoal(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.value = in.readString();
        this.recommendedValue = in.readString();
        this.min = in.readString();
        this.max = in.readString();
        // The list is read last because writeToParcel writes it last; the string fields before it
        // follow the write order one for one.
        this.list = in.readParcelable(PhysicalActivitiesList.class.getClassLoader());
    }

    public static final Creator<DietGoal> CREATOR = new Creator<DietGoal>() {
        @Override
        public DietGoal createFromParcel(Parcel source) {
            return new DietGoal(source);
        }

        @Override
        public DietGoal[] newArray(int size) {
            return new DietGoal[size];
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
        dest.writeString(this.recommendedValue);
        dest.writeString(this.min);
        dest.writeString(this.max);
        dest.writeParcelable(this.list, flags);
    }
}
