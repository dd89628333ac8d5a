/*
 * Models a free-training card with a type string, a title, images and an optional FreeTrainingType
 * action, read from JSON by Gson and carried in Android parcels. Fields go into the parcel as
 * type, title, the image list and then a presence byte for the action, and the constructor reads
 * them in that exact sequence.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemFreeTrainingAction implements Parcelable, Serializable, GenericItem {
    public static final String TYPE = "free_training";

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("action")
    public FreeTrainingType action;

    public ItemFreeTrainingAction() {}

    public ItemFreeTrainingAction(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
        // A presence byte of 1 means an action ordinal follows. With 0 nothing follows and action
        // stays null.
        if (in.readByte() == 1) {
            this.action = FreeTrainingType.fromInteger(in.readByte());
        }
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
        dest.writeString(this.title);
        dest.writeList(this.images);
        if (action != null) {
            dest.writeByte((byte) 1);
            // The action is stored as its enum ordinal cast to a byte and rebuilt through
            // FreeTrainingType.fromInteger, so writer and reader must agree on the order of the
            // enum's constants.
            dest.writeByte((byte) action.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Creator<ItemFreeTrainingAction> CREATOR = new Creator<ItemFreeTrainingAction>() {
        @Override
        public ItemFreeTrainingAction createFromParcel(Parcel source) {
            return new ItemFreeTrainingAction(source);
        }

        @Override
        public ItemFreeTrainingAction[] newArray(int size) {
            return new ItemFreeTrainingAction[size];
        }
    };
}
