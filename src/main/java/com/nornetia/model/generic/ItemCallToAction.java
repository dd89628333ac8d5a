/*
 * Models an action item with a title, images, a target url, an external-link flag, an access flag
 * and an ActionType. Gson reads it from JSON, and it is passed between components as a Parcelable.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.ActionType;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemCallToAction implements GenericItem {

    /**
     * This static TYPE hides GenericItem.TYPE and is separate from the instance field type that is
     * read from JSON.
     */
    public static final String TYPE = "action";

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("url")
    public String url;

    @SerializedName("is_external_link")
    public boolean isExternalLink;

    /**
     * When reading, Gson fills canAccess from either can_access or can_plan; when writing, it uses
     * can_access.
     */
    @SerializedName(value = "can_access", alternate = "can_plan")
    public boolean canAccess;

    @SerializedName("action")
    public ActionType action;

    public ItemCallToAction() {

    }

    public ItemCallToAction(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        // The list is created before readList fills it, so images is non-null after unparcelling.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
        this.url = in.readString();
        this.isExternalLink = in.readByte() == 1;
        this.canAccess = in.readByte() == 1;
        // A presence byte comes before the action, and 0 leaves action null. The action is written
        // as its ordinal and turned back through ActionType.fromInteger, so both sides must use
        // the same numbering.
        if (in.readByte() == 1) {
            this.action = ActionType.fromInteger(in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeList(this.images);
        dest.writeString(this.url);
        dest.writeByte((byte) (this.isExternalLink ? 1 : 0));
        dest.writeByte((byte) (this.canAccess ? 1 : 0));
        if (this.action != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.action.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<ItemCallToAction> CREATOR = new Parcelable.Creator<ItemCallToAction>() {
        @Override
        public ItemCallToAction createFromParcel(Parcel in) {
            return new ItemCallToAction(in);
        }

        @Override
        public ItemCallToAction[] newArray(int size) {
            return new ItemCallToAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
