/*
 * Represents a full shop item, adding category, author, validity and description to the preview
 * fields. It can be built from just an id, deep-copied, or passed through a Parcel, where the
 * preview fields come first and these four follow.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Author;
import com.google.gson.annotations.SerializedName;

public class ShopItem extends ShopItemPreview {

    public static final String TYPE = "shop_item";

    @SerializedName("category") public String category;
    @SerializedName("author") public Author author;
    @SerializedName("validity") public String validity;
    @SerializedName("description") public String description;

    public ShopItem() {
    }

    /**
     * Sets only id and name "-"; every other field keeps its default until filled in.
     */
    public ShopItem(String id) {
        this.id = id;
        this.name = "-";
    }

    public ShopItem(ShopItem item) {
        super(item);
        category = item.category;
        validity = item.validity;
        description = item.description;

        // The author is cloned so the copy and the source do not share one Author object; a null
        // author stays null.
        if (item.author != null) {
            author = item.author.clone();
        }
    }

    // PARCELABLE

    public ShopItem(Parcel in) {
        // Reads category, validity, description and then author, the order writeToParcel uses,
        // even though author is declared second.
        super(in);
        category = in.readString();
        validity = in.readString();
        description = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(category);
        parcel.writeString(validity);
        parcel.writeString(description);
        parcel.writeParcelable(author, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShopItem> CREATOR = new Parcelable.Creator<ShopItem>() {
        @Override
        public ShopItem createFromParcel(Parcel in) {
            return new ShopItem(in);
        }

        @Override
        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };

}
