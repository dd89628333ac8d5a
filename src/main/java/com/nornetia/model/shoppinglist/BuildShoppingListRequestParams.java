/*
 * Carries the start and end date strings that bound a shopping-list build request. The fields from
 * and end serialise to the JSON keys start_date and end_date. A Parcel carries them as two
 * strings, from first and end second.
 */
package com.nornetia.model.shoppinglist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BuildShoppingListRequestParams implements Parcelable {
    @SerializedName("start_date")
    public String from;

    @SerializedName("end_date")
    public String end;

    public BuildShoppingListRequestParams() {

    }

    /**
     * Stores both strings unchanged; no check is made on their format or order.
     */
    public BuildShoppingListRequestParams(String from, String end) {
        this.from = from;
        this.end = end;
    }

    /**
     * Reads from before end, the same order that writeToParcel writes them.
     */
    public BuildShoppingListRequestParams(Parcel in) {
        from = in.readString();
        end = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BuildShoppingListRequestParams> CREATOR = new Creator<BuildShoppingListRequestParams>() {
        @Override
        public BuildShoppingListRequestParams createFromParcel(Parcel in) {
            return new BuildShoppingListRequestParams(in);
        }

        @Override
        public BuildShoppingListRequestParams[] newArray(int size) {
            return new BuildShoppingListRequestParams[size];
        }
    };
}
