/*
 * Tag shown in a CustomTagGroup for bookings, holding a display name and a BookingTagType that
 * picks its colors. The static from methods either build tag lists from a BasicType or BookingType
 * name, or mark an existing list as coming from a list. That mIsFromList flag then selects the
 * list variant of each color. Colors are resolved with the application instance as the Context,
 * and the parcel form carries the base fields, name and type value but not mIsFromList.
 */
package com.nornetia.model.booking;

import android.os.Parcel;

import com.nornetia.MyApplication;
import com.nornetia.model.BaseModel;
import com.nornetia.model.BasicType;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingTag extends BaseModel implements CustomTagGroup.Tag {

    // *********************************************************************************************
    //
    // ************************************ CONSTRUCTORS *************************************
    //
    // *********************************************************************************************

    public BookingTag() {
        // New tags start with the DEFAULT type, so color lookups have a type even before one is
        // set.
        type = BookingTagType.DEFAULT;
    }

    /**
     * Copies the base fields, name and type; mIsFromList is not copied and stays false on the
     * copy.
     */
    public BookingTag(BookingTag bookingTag) {
        super(bookingTag);

        name = bookingTag.name;
        type = bookingTag.type;
    }

    // *********************************************************************************************
    //
    // ************************************ CLASS VARIABLES **************************************
    //
    // *********************************************************************************************

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    public BookingTagType type;

    /**
     * Not parcelled; from(ArrayList) sets it to true, and it switches colors between the list and
     * non-list resource variants.
     */
    public boolean mIsFromList;

    // *********************************************************************************************
    //
    // **************************************** METHODS ******************************************
    //
    // *********************************************************************************************

    public static ArrayList<BookingTag> from(ArrayList<BookingTag> toConvert) {
        // Marks each tag in place and returns the same list object; a null list comes back as
        // null.
        if (toConvert != null) {
            for (BookingTag tag : toConvert) {
                tag.mIsFromList = true;
            }
        }
        return toConvert;
    }

    public static ArrayList<BookingTag> from(BasicType toConvert) {
        // Produces a one-element list whose tag takes the BasicType name and the DEFAULT type, or
        // null when the input is null.
        ArrayList<BookingTag> convertedTags = null;
        if (toConvert != null) {
            convertedTags = new ArrayList<>();

            BookingTag tag = new BookingTag();
            tag.name = toConvert.name;
            convertedTags.add(tag);
        }

        return convertedTags;
    }

    public static ArrayList<BookingTag> from(BookingType toConvert) {
        // Same as the BasicType overload: one tag carrying the BookingType name, or null for null
        // input.
        ArrayList<BookingTag> convertedTags = null;
        if (toConvert != null) {
            convertedTags = new ArrayList<>();

            BookingTag tag = new BookingTag();
            tag.name = toConvert.name;
            convertedTags.add(tag);
        }

        return convertedTags;
    }

    // *********************************************************************************************
    //
    // *********************************** IMPLEMENTED METHODS ***********************************
    //
    // *********************************************************************************************

    @Override
    public String getText() {
        return name;
    }

    public int getCustomBackgroundColor() {
        // Pressed and unpressed states share colors: both background getters return the same
        // value, and so do both text getters.
        return getType().getTagBackgroundColor(mIsFromList, MyApplication.getInstance());
    }

    public int getCustomPressedBackgroundColor() {
        return getType().getTagBackgroundColor(mIsFromList, MyApplication.getInstance());
    }

    public int getCustomTextColor() {
        return getType().getTagTextColor(mIsFromList, MyApplication.getInstance());
    }

    public int getCustomPressedTextColor() {
        return getType().getTagTextColor(mIsFromList, MyApplication.getInstance());
    }

    public boolean isChecked() {
        return false;
    }

    public void checked(boolean isChecked) {

    }

    private BookingTagType getType() {
        // Falls back to DEFAULT when type is null, for example after fromInteger returned null
        // while unparcelling.
        return type != null ? type : BookingTagType.DEFAULT;
    }

    // *********************************************************************************************
    //
    // ******************************************* PARCEL ********************************************
    //
    // *********************************************************************************************

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor: base fields, then name, then the type
        // value. Writing through getType means a null type is sent as DEFAULT's value.
        super.writeToParcel(out, flags);
        out.writeString(this.name);
        out.writeInt(getType().getValue());
    }

    public BookingTag(Parcel in) {
        super(in);
        this.name = in.readString();
        // fromInteger returns null for an unknown value, and getType later treats that null as
        // DEFAULT.
        this.type = BookingTagType.fromInteger(in.readInt());
    }

    public static final Creator<BookingTag> CREATOR = new Creator<BookingTag>() {
        @Override
        public BookingTag createFromParcel(Parcel source) {
            return new BookingTag(source);
        }

        @Override
        public BookingTag[] newArray(int size) {
            return new BookingTag[size];
        }
    };
}
