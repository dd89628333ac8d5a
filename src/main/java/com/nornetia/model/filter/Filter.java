/*
 * Defines one selectable filter value that Gson reads from JSON and that can be sent in a Parcel.
 * The same object is also adapted for chips and mentions. The id, name and image fields come from
 * the Tag superclass. isDefault holds whether the filter is selected: equals,
 * FiltersList.toUrlParameters and FiltersList.unselectFilter all read or write it. The Mentionable
 * text and id accessors return null or 0, so only getText, getImageUrl, getId and getFullName
 * carry data.
 */
package com.nornetia.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Tag;
import com.nornetia.ui.widget.mention.CustomMentionable;
import com.google.gson.annotations.SerializedName;
import com.linkedin.android.spyglass.mentions.Mentionable;

public class Filter extends Tag implements CustomMentionable, com.nornetia.ui.widget.chip.Tag {
    /**
     * Selection flag. JSON gives the initial value, and FiltersList.unselectFilter later sets it
     * to false.
     */
    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("count")
    public String count;
    /**
     * Not in JSON and not written to the Parcel, so a filter rebuilt from a Parcel starts as true.
     * convertFilterCacheToFilterMention sets it to the inverse of the section's required flag.
     */
    public boolean isClosable = true;

    public Filter() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: the Tag fields via super, then one
     * isDefault byte (1 means true), then count.
     */
    public Filter(Parcel in) {
        super(in);
        isDefault = in.readByte() == 1;
        count = in.readString();
    }

    /**
     * Copies isClosable as well. FilterSection's deep copy uses this constructor, so edits to the
     * copy leave the snapshot untouched.
     */
    public Filter(Filter filter) {
        super(filter);
        this.isDefault = filter.isDefault;
        this.count = filter.count;
        this.isClosable = filter.isClosable;
    }

    @Override
    public void setSelected(boolean checked) {

    }

    @Override
    public boolean isClosable() {
        return isClosable;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean equals(Object object) {
        // Same id and same selection state: FiltersListFragment compares the edited copy with its
        // snapshot through FiltersList and FilterSection to tell whether the selection changed.
        if (this == object) {
            return true;
        }
        if (!(object instanceof Filter)) {
            return false;
        }
        Filter other = (Filter) object;
        return (id != null ? id.equals(other.id) : other.id == null) && isDefault == other.isDefault;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, and equal filters always share an id, so the equals/hashCode
        // contract holds. A selected and an unselected filter with the same id share a hash but
        // are not equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String getFullName(boolean shouldIncludeNameSuffix) {
        return name;
    }

    @Override
    public String getOriginalFullName() {
        return name;
    }

    @Override
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return null;
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return null;
    }

    @Override
    public int getSuggestibleId() {
        return 0;
    }

    @Override
    public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
        return null;
    }

    @Override
    public String getTextForDisplayModeInCustomFormat(boolean includeName) {
        return null;
    }

    @Override
    public String getMention() {
        return null;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A boolean is stored as a single byte, 1 or 0, to match the Parcel constructor's
        // readByte() == 1 check.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
