/*
 * Tag subclass that can be shown in a CustomTagGroup. Its colours come from the tag type, chosen
 * by the mIsFromList flag and the application context. Pressed colours equal the normal ones, and
 * the tag cannot be checked: isChecked returns false and checked does nothing. Parcelling is left
 * entirely to Tag, with nothing added for this class.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.model.Tag;
import com.nornetia.ui.widget.CustomTagGroup;

import java.util.ArrayList;

public class ExerciseTag extends Tag implements CustomTagGroup.Tag {
    //#################
    //ATTRIBUTES
    //#################
    public boolean mIsFromList;

    /**
     * Mutates the given tags in place and returns the same list; a null list is returned as null.
     */
    public static ArrayList<ExerciseTag> setFromList(final ArrayList<ExerciseTag> tagList) {
        if (tagList != null) {
            for (final ExerciseTag tag : tagList) {
                tag.mIsFromList = true;
            }
        }
        return tagList;
    }

    //#################
    //CONSTRUCTOR
    //#################
    public ExerciseTag(final ExerciseTag other) {
        super(other);
    }

    //#################
    //CUSTOM TAG
    //#################
    @Override
    public int getCustomBackgroundColor() {
        // The colour is decided by the tag's type, given the list flag and the application as
        // context; getType() must not return null.
        return getType().getTagBackgroundColor(mIsFromList, MyApplication.getInstance());
    }

    @Override
    public int getCustomPressedBackgroundColor() {
        // Same value as the normal background, so pressing causes no colour change; the text
        // colours below follow the same rule.
        return getType().getTagBackgroundColor(mIsFromList, MyApplication.getInstance());
    }

    @Override
    public int getCustomTextColor() {
        return getType().getTagTextColor(mIsFromList, MyApplication.getInstance());
    }

    @Override
    public int getCustomPressedTextColor() {
        return getType().getTagTextColor(mIsFromList, MyApplication.getInstance());
    }

    @Override
    public String getText() {
        return name;
    }

    /**
     * Always false, and checked below ignores its argument, so the group can never toggle this
     * tag.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void checked(final boolean checked) {
    }
    //#################
    //PARCELABLE
    //#################
    @SuppressWarnings("unchecked")
    public ExerciseTag(final Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the Tag part is written; the parcel constructor reads it back through super(in).
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ExerciseTag> CREATOR
            = new Parcelable.Creator<ExerciseTag>() {
        public ExerciseTag createFromParcel(final Parcel in) {
            return new ExerciseTag(in);
        }

        public ExerciseTag[] newArray(final int size) {
            return new ExerciseTag[size];
        }
    };
}
