/*
 * Holds the logged history of one body metric: its id, its name and a list of DataLog entries,
 * plus a user preview. Only the id, name and items go through the Parcel, in the same order in
 * both directions.
 */
package com.nornetia.model.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.DataLog;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BodyDataLogsList implements Parcelable {

    public UserPreview user;
    @SerializedName("id")
    public BodyData id;
    @SerializedName("name")
    public String name;
    @SerializedName("items")
    public ArrayList<DataLog> items;

    // CONSTRUCTORS ///////////////////////////////////////////////////////////

    public BodyDataLogsList() {
    }


    // PARCELABLE /////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<BodyDataLogsList> CREATOR = new Parcelable.Creator<BodyDataLogsList>() {

        @Override
        public BodyDataLogsList createFromParcel(Parcel source) {
            return new BodyDataLogsList(source);
        }

        @Override
        public BodyDataLogsList[] newArray(int size) {
            return new BodyDataLogsList[size];
        }
    };

    public BodyDataLogsList(Parcel parcel) {
        // The metric comes back from its ordinal, as written by writeToParcel.
        id = BodyData.fromInteger(parcel.readInt());
        name = parcel.readString();

        items = new ArrayList<>();
        // items is never null after unparcelling.
        parcel.readList(items, DataLog.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id must not be null, because ordinal() is called on it.
        dest.writeInt(id.ordinal());
        dest.writeString(name);
        dest.writeList(items);
    }
}
