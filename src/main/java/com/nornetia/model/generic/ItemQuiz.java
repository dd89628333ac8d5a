/*
 * Models a form card with a type, a name, a caption, a mailto string and a list of ItemFormOption
 * choices, all read from JSON by Gson. writeToParcel sends the four strings and then the option
 * list, and the Parcel constructor reads them back in that same order.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Quiz form
 */
public class ItemQuiz implements Parcelable, Serializable, GenericItem{
    public static final String TYPE = "contact";

    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("caption")
    public String caption;
    @SerializedName("mailto")
    public String mailto;
    @SerializedName("options")
    public ArrayList<ItemFormOption> options;

    public ItemQuiz() {
    }

    public ItemQuiz(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.caption = in.readString();
        this.mailto = in.readString();
        this.options = new ArrayList<>();
        // Options are rebuilt with ItemFormOption's class loader, which readList needs in order to
        // find that class's CREATOR. The list is created first, so options is never null
        // afterwards.
        in.readList(this.options, ItemFormOption.class.getClassLoader());
    }

    /*
            Parcelable
         */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.caption);
        dest.writeString(this.mailto);
        dest.writeList(this.options);
    }

    public static final Parcelable.Creator<ItemQuiz> CREATOR = new Parcelable.Creator<ItemQuiz>() {
        @Override
        public ItemQuiz createFromParcel(Parcel source) {
            return new ItemQuiz(source);
        }

        @Override
        public ItemQuiz[] newArray(int size) {
            return new ItemQuiz[size];
        }
    };
}
