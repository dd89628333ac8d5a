/*
 * A named workout tag shown through CustomTagGroup, which asks it for its text and colors. Its
 * type picks the background and text colors, using the application instance as the context. The
 * tag never reports itself as checked and ignores checked changes, so it is display only.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.model.BaseModel;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

public class WorkoutTag extends BaseModel implements CustomTagGroup.Tag {

    @SerializedName("type")
    private WorkoutTagType type = WorkoutTagType.UNKNOWN;

    @SerializedName("name")
    public String name;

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
     * Maps a null type, such as one set by Gson from a JSON null or by an unmatched fromInteger,
     * to UNKNOWN so the color lookups always have a type.
     */
    private WorkoutTagType getType() {
        return type == null ? WorkoutTagType.UNKNOWN : type;
    }

    @Override
    public int getCustomBackgroundColor() {
        return getType().getTagBackgroundColor(MyApplication.getInstance());
    }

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

    public WorkoutTag() {
        super();
    }

    /**
     * Copies the BaseModel part, then name and type.
     */
    public WorkoutTag(WorkoutTag workoutTag) {
        super(workoutTag);

        this.name = workoutTag.name;
        this.type = workoutTag.type;
    }

    /**
     * Reads the BaseModel part, then name, then the type value, matching the write order. An
     * integer that matches no WorkoutTagType leaves type null, which getType then treats as
     * UNKNOWN.
     */
    public WorkoutTag(Parcel in) {
        super(in);
        this.name = in.readString();
        this.type = WorkoutTagType.fromInteger(in.readInt());
    }

    /**
     * Writes getType() rather than the field, so a null type goes out as the UNKNOWN value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeInt(getType().getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WorkoutTag> CREATOR = new Parcelable.Creator<WorkoutTag>() {
        @Override
        public WorkoutTag createFromParcel(Parcel source) {
            return new WorkoutTag(source);
        }

        @Override
        public WorkoutTag[] newArray(int size) {
            return new WorkoutTag[size];
        }
    };
}
