/*
 * An activity offered by a club, shown as a tag in CustomTagGroup with its name as the tag text.
 * Tag selection is not tracked here: isChecked reports false and checked leaves the object as it
 * is. Every custom colour getter returns Integer.MAX_VALUE. The text and the selected flag travel
 * through parcels after the BaseModel part.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

public class ClubActivity extends BaseModel implements CustomTagGroup.Tag {

    /**
     * Gson fills text from the JSON name key.
     */
    @SerializedName("name")
    private String text;

    private boolean selected;

    public ClubActivity() {
        super();
    }

    public ClubActivity(final ClubActivity activity) {
        // Copies only the BaseModel part and text; selected starts false.
        super(activity);

        this.text = activity.text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void checked(final boolean b) {
    }

    @Override
    public int getCustomTextColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomBackgroundColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomPressedTextColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomPressedBackgroundColor() {
        return Integer.MAX_VALUE;
    }

    //------------------ Parcelable ---------------------------

    public static final Parcelable.Creator<ClubActivity> CREATOR = new Parcelable.Creator<ClubActivity>() {
        @Override
        public ClubActivity createFromParcel(final Parcel source) {
            return new ClubActivity(source);
        }

        @Override
        public ClubActivity[] newArray(final int size) {
            return new ClubActivity[size];
        }
    };

    public ClubActivity(final Parcel source) {
        // Reads must mirror writeToParcel: BaseModel fields, text, then selected as one byte where
        // 1 means true.
        super(source);

        this.text = source.readString();
        this.selected = source.readByte() == 1;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.text);
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
