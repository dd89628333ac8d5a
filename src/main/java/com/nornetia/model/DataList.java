/*
 * Holds one page of list data from the server: items of type T with their total count, the texts
 * and image for an empty result, filters, search, favorite, selectable views and the list layout.
 * Gson fills the fields by their @SerializedName keys. The Parcel constructor reads fields in
 * exactly the order writeToParcel() writes them, after BaseModel's own fields. items are not
 * written to the Parcel, so a copy restored from one has null items.
 */
package com.nornetia.model;

import android.os.Parcel;

import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FiltersList;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataList<T> extends BaseModel {
    /**
     * Total reported by the server; the items constructor sets it to the list size instead.
     */
    @SerializedName(value = "total_count") public int total;
    @SerializedName(value = "message") public String message;
    @SerializedName(value = "no_result_title") public String noResultTitle;
    @SerializedName(value = "no_result_subtitle") public String noResultSubtitle;
    @SerializedName(value = "no_result_image") public String noResultImage;
    @SerializedName(value = "title") public String title;
    @SerializedName(value = "post_user_enabled") public boolean postUserEnabled;
    @SerializedName(value = "post_club_enabled") public boolean postClubEnabled;

    @SerializedName(value = "filters") public FiltersList filters;

    @SerializedName(value = "search") public Search search;
    @SerializedName(value = "favorite") public Favorite favorite;
    /**
     * Views the user can switch between; a default one whose id holds "club_" selects a club.
     */
    @SerializedName(value = "views") public ArrayList<Filter> views;
    @SerializedName(value = "object") public ListType listType;
    @SerializedName(value = "columns_count") public int columnsCount;
    @SerializedName(value = "items") public ArrayList<T> items;

    /**
     * @return the club id of the default "club_" view or
     * {@code -1} otherwise
     */
    public long getFilterClubIdSelected() {
        // Stays -1 when views is null or no default club view exists.
        long clubId = -1;
        if (views != null) {
            for (Filter filter : views) {
                if (filter.isDefault && StringUtils.contains(filter.id, "club_")) {
                    // Drops the first five characters, the length of "club_", so an id "club_42"
                    // gives 42.
                    clubId = HelpUtils.toLong(filter.id.substring(5));
                    break;
                }
            }
        }
        return clubId;
    }

    /**
     * @return true if posting to the club is enabled
     */
    public boolean isPostClubEnabled() {
        return postClubEnabled;
    }

    /**
     * @return true if posting as the user is enabled
     */
    public boolean isPostUserEnabled() {
        return postUserEnabled;
    }

    /**
     * @return {@code 1} if the list is displayed as SIMPLE list without a column count, or the value of {@link #columnsCount}
     */
    public int getColumnsCount() {
        // Only SIMPLE lists get a fallback: SIMPLE with 0 gives 1, while GRID with 0 stays 0.
        return (listType == ListType.SIMPLE && columnsCount == 0) ? 1 : columnsCount;
    }

    public DataList() {
    }

    public DataList(Parcel in) {
        // BaseModel fields come first, matching the super call at the start of writeToParcel().
        super(in);
        columnsCount = in.readInt();
        total = in.readInt();
        message = in.readString();
        noResultTitle = in.readString();
        noResultSubtitle = in.readString();
        noResultImage = in.readString();
        title = in.readString();
        // Each boolean travels as one byte, 1 for true.
        postUserEnabled = in.readByte() == 1;
        postClubEnabled = in.readByte() == 1;
        filters = in.readParcelable(FiltersList.class.getClassLoader());
        search = in.readParcelable(Search.class.getClassLoader());
        favorite = in.readParcelable(Favorite.class.getClassLoader());
        // A fresh list is filled by readList, so views is never null after unparceling.
        views = new ArrayList<>();
        in.readList(views, Image.class.getClassLoader());
        // A flag byte tells whether an ordinal follows, because listType may be null when written.
        if (in.readByte() == 1) {
            listType = ListType.fromInteger(in.readInt());
        }
    }

    public DataList(ArrayList<T> items) {
        this.items = items;
        // A null list gives a total of 0.
        this.total = items == null ? 0 : items.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(columnsCount);
        dest.writeInt(total);
        dest.writeString(message);
        dest.writeString(noResultTitle);
        dest.writeString(noResultSubtitle);
        dest.writeString(noResultImage);
        dest.writeString(title);
        dest.writeByte((byte) (postUserEnabled ? 1 : 0));
        dest.writeByte((byte) (postClubEnabled ? 1 : 0));
        dest.writeParcelable(filters, flags);
        dest.writeParcelable(search, flags);
        dest.writeParcelable(favorite, flags);
        dest.writeList(views);
        if (listType != null) {
            dest.writeByte((byte) 1);
            // Stored by ordinal, which ListType.fromInteger() turns back, so writer and reader
            // must share the same constant order.
            dest.writeInt(listType.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout of the list as sent under "object": section, grid or simple.
     */
    public enum ListType {
        @SerializedName("section") SECTION("section"),
        @SerializedName("grid") GRID("grid"),
        @SerializedName("simple") SIMPLE("simple"),
        ;

        private final String mDefaultStringValue;

        ListType(String defaultStringValue) {
            mDefaultStringValue = defaultStringValue;
        }

        public String getDefaultStringValue() {
            return mDefaultStringValue;
        }

        /**
         * @param position the value returned by ordinal()
         * @return the ListType or {@code null} if not found
         */
        public static ListType fromInteger(int position) {
            // Returns null for an ordinal outside 0 to 2.
            for (ListType listType : ListType.values()) {
                if (listType.ordinal() == position) return listType;
            }
            return null;
        }

        public static ListType fromString(String defaultStringValue) {
            for (ListType listType : ListType.values()) {
                // Matches the wire name exactly; any other string, including null, gives null.
                if (listType.getDefaultStringValue().equals(defaultStringValue)) return listType;
            }
            return null;
        }
    }
}
