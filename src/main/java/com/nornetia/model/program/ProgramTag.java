/*
 * Represents a program tag with a name and a type, shown through a CustomTagGroup. The type
 * decides the background and text colors through the application context. The checked state is not
 * stored: isChecked always returns false and checked does nothing. The tag is parcelled as the
 * base fields, then the name, then the type's integer value.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.model.BaseModel;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

public class ProgramTag extends BaseModel implements CustomTagGroup.Tag {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    private ProgramTagType type = ProgramTagType.UNKNOWN;

    public ProgramTag() {
    }

    public ProgramTag(ProgramTag copy) {
        super(copy);
        this.name = copy.name;
        this.type = copy.type;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void checked(boolean checked) {

    }

    /**
     * Falls back to UNKNOWN when type is null, as happens when fromInteger finds no match while
     * unparcelling. This way the color getters and writeToParcel never dereference null.
     */
    private ProgramTagType getType() {
        return type == null ? ProgramTagType.UNKNOWN : type;
    }

    @Override
    public int getCustomBackgroundColor() {
        return getType().getTagBackgroundColor(MyApplication.getInstance());
    }

    /**
     * Pressed colors are the same as the normal ones.
     */
    @Override
    public int getCustomPressedBackgroundColor() {
        return getType().getTagBackgroundColor(MyApplication.getInstance());
    }

    @Override
    public int getCustomTextColor() {
        return getType().getTagTextColor(MyApplication.getInstance());
    }

    @Override
    public int getCustomPressedTextColor() {
        return getType().getTagTextColor(MyApplication.getInstance());
    }

    // Implemented methods to make this class Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    public ProgramTag(Parcel in) {

        super(in);

        this.name = in.readString();
        this.type = ProgramTagType.fromInteger(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(getType().getValue());
    }

    public static final Parcelable.Creator<ProgramTag> CREATOR = new Parcelable.Creator<ProgramTag>() {
        @Override
        public ProgramTag createFromParcel(Parcel in) {
            return new ProgramTag(in);
        }

        @Override
        public ProgramTag[] newArray(int size) {
            return new ProgramTag[size];
        }
    };
}
