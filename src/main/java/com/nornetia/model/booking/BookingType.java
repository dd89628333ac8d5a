/*
 * Booking category model that plugs into the mention widget through CustomMentionable, using its
 * name as mention text, display text and suggestion key. Its description and images come from the
 * attached ActivityType when one is present. The copy constructor builds a new ActivityType from
 * the source's activity. The parcel methods write the base fields, then the selection flag, name,
 * description, import id and an optional activity.
 */
package com.nornetia.model.booking;

import android.os.Parcel;
import android.text.TextUtils;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.ui.widget.mention.CustomMentionable;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingType extends BaseModel implements CustomMentionable {

    // *********************************************************************************************
    //
    // ************************************ CLASS VARIABLES **************************************
    //
    // *********************************************************************************************

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    private String description;

    @SerializedName("import_id")
    public String importId;

    @SerializedName("is_selected")
    public boolean isSelected;


    @SerializedName("activity")
    public ActivityType activity;


    public static final int DEFAULT_ALL_TYPE_ID = 65534;

    @Override
    public String getMention() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getId() {
        // Exposes the inherited id as its decimal string, so an id of 42 becomes "42".
        return Long.toString(id);
    }

    @Override
    public String getOriginalFullName() {
        return name;
    }

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        // The mode is ignored; every display variant resolves to getFullName, which returns the
        // name whatever flag it receives.
        return getFullName(true);
    }

    @Override
    public String getTextForDisplayModeInCustomFormat(boolean isSelected) {
        return getFullName(isSelected);
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // Suggestion ids come from the name's hash, so two types with the same name share an id.
        return getFullName(true).hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return getFullName(true);
    }

    @Override
    public String getFullName(boolean isSelected) {
        return name;
    }

    public String getDescription() {
        // the activity description takes precedence when present
        return  (activity==null || TextUtils.isEmpty(activity.description))?description :activity.description ;
    }

    public ArrayList<Image> getImage() {
        // Returns null rather than an empty list when no activity is attached; otherwise it
        // returns the activity's own list object.
        return  (activity==null)? null :activity.images;
    }


    @Override
    public boolean isClosable() {
        return true;
    }

    // *********************************************************************************************
    //
    // ************************************ CONSTRUCTORS *************************************
    //
    // *********************************************************************************************

    public BookingType() {
        super();
    }

    /**
     * The strings are shared with the source, while a new ActivityType is built from the source's
     * activity when there is one.
     */
    public BookingType(BookingType bookingType) {
        super(bookingType);
        this.name = bookingType.name;
        this.description = bookingType.description;
        this.importId = bookingType.importId;
        this.isSelected = bookingType.isSelected;

        if (bookingType.activity!=null) {
            this.activity = new ActivityType(bookingType.activity);
        }
    }

    // *********************************************************************************************
    //
    // ************************************ PARCELS METHODS **************************************
    //
    // *********************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then the selection as a byte and three strings. A presence
        // byte comes before the optional activity so the reader knows whether to expect it.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.importId);

        dest.writeByte((byte) ((this.activity != null) ? 1 : 0));
        if (this.activity!=null) {
            dest.writeParcelable(this.activity, flags);
        }
    }

    /**
     * Restores the base fields and then this class's fields. The activity is only read when the
     * presence marker is 1, and it stays null otherwise.
     */
    public BookingType(Parcel in) {
        super(in);
        this.isSelected = in.readByte() == 1;
        this.name = in.readString();
        this.description = in.readString();
        this.importId = in.readString();

        int activityType = in.readInt();
        if (activityType == 1)
            this.activity = in.readParcelable(ActivityType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookingType> CREATOR = new Creator<BookingType>() {
        @Override
        public BookingType createFromParcel(Parcel source) {
            return new BookingType(source);
        }

        @Override
        public BookingType[] newArray(int size) {
            return new BookingType[size];
        }
    };
}
